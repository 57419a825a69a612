/*
 * Lombok data holder with no builder; accessors, equals, hashCode and toString are generated for
 * its five fields.
 */
package br.com.tallezo.connect.henry.dto;

import lombok.Data;

@Data
public class InfoRepDTO {
    private String mac;
    private String nSerie;
    private Long versionFW;
    private Long versionMRP;
    private Integer nsrTallezo;
}
