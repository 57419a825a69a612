/*
 * JPA entity with one timestamp per kind of synchronisation (employer, REP, employees).
 * SyncService stamps each date when that sync succeeds, and Lombok @Data supplies the accessors.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class SyncEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    private Date employerSyncDate;
    private Date repSyncDate;

    private Date employeesSyncDate;

}
