/*
 * JPA entity holding only an id, which has no generator and must be set before saving.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class AlertEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

}
