package br.com.tallezo.connect.topdata.model.dto;

import lombok.Data;

/**
 * Device data read from a REP.
 */
@Data
public class InfoRepDTO {
    private String fwVersion;
    private String biometricModel;
    private String serialNumber;
    private String publicKey;
}
