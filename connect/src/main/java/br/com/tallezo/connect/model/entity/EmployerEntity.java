/*
 * JPA entity for an employer; its id is assigned rather than generated, and unknown JSON fields
 * are ignored when it is read.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * documentType is 1 for a CNPJ and 2 for a CPF.
 */
@Data
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmployerEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private String name;
    private String document;
    private String cei;
    private String address;
    /**
     * A wrapper type, so an unset type stays null rather than zero.
     */
    private Integer documentType;

}
