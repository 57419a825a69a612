/*
 * Carries a user's admin flag, identifiers, name, password and template list, with
 * Lombok-generated accessors, builder, toString and value-based equality.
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
public class UserDTO {
    private boolean admin;
    private String bars;
    private Long code;
    private String name;
    private String password;
    private Long pis;
    private Long rfid;
    private List<String> templates;
}
