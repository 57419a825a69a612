/*
 * Holds one REP's message, online flag, MAC and serial; Lombok generates accessors, builder and
 * both constructors.
 */
package br.com.tallezo.connect.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * REP status sent to Tallezo.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StatusDTO {
    private String message;
    private boolean online;
    private String mac;
    private String serialNumber;
}
