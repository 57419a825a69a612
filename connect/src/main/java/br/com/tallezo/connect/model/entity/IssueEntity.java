/*
 * JPA entity with only an assigned id; extra JSON fields are ignored when it is read.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

}
