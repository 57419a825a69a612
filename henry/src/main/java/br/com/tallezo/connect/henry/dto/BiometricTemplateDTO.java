/*
 * Lombok generates the accessors and builder for a success flag and two biometric template
 * strings.
 */
package br.com.tallezo.connect.henry.dto;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class BiometricTemplateDTO {
    private boolean success;
    private String templateBio0;
    private String templateBio1;
}
