/*
 * JPA entity storing one biometric template per row, linked to its employee by a plain id rather
 * than a relation.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class EmployeeBiometricsEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;
    private Long employeeId;
    /**
     * Widened to 1024 characters so long templates fit in the column.
     */
    @Column(length = 1024)
    private String template;

}
