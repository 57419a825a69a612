/*
 * Holds a user's state as read from a REP, with Lombok accessors, builder and value equality; the
 * builder defaults exists and admin to false and code to 0 unless they are set.
 */
package br.com.tallezo.connect.henry.dto;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@EqualsAndHashCode
public class UserRepDTO {

    @Builder.Default
    private boolean exists = false;

    @Builder.Default
    private boolean admin = false;

    private String password;

    @Builder.Default
    private Long code = 0L;

    private Long rfid;

    private List<String> template;

}
