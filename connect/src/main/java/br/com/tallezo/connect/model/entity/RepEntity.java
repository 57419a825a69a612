/*
 * JPA entity for a time clock holding connection settings, device data, flags and collection
 * progress. TopdataRepPlusClient sets processing and fills serial, key, model and firmware;
 * AfdService reads and advances lastNsrSync and stamps the AFD dates.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * A REP (time clock). The id comes from Tallezo; the device fields are filled by the ping.
 */
@Data
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class RepEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private String ip;
    private String login;
    private String password;
    private String location;
    private String serialNumber;
    private String firebaseToken;
    private String mac;
    @Column(length = 1024)
    private String publicKey;
    private String biometricModel;
    private String fwVersion;
    private boolean status;
    private boolean synced;
    /**
     * Set true by the client before a task runs; while true, later run or execute calls do
     * nothing.
     */
    private boolean processing;
    private Integer port;
    private Integer lastNsr;
    /**
     * Starts at 0 on a new entity, so getAfd requests records from NSR 1.
     */
    private Integer lastNsrSync = 0;
    private Date localAfdDate;
    private Date remoteAfdDate;
    private Date lastSyncDate;
    private Date lastCommunicationDate;

}
