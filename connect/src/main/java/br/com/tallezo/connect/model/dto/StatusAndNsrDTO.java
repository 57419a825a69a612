/*
 * Holds an operation's outcome: a success flag, a message and the last NSR that succeeded, which
 * may be null.
 */
package br.com.tallezo.connect.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StatusAndNsrDTO {
    private boolean success;
    private String message;
    private Integer lastSuccessNsr;
}
