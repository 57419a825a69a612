/*
 * Lombok data holder with a builder; Jackson maps tipoDoc and cpfCnpj to the JSON names tipo_doc
 * and cpf_cnpj, and the rest keep their field names.
 */
package br.com.tallezo.connect.henry.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CompanyDTO {
    @JsonProperty("tipo_doc")
    private Integer tipoDoc;
    @JsonProperty("cpf_cnpj")
    private Long cpfCnpj;
    private Long cei;
    private Long cpf;
    private String name;
    private String address;
}
