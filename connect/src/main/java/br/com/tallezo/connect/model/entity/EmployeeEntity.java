/*
 * JPA entity for an employee that is also read from JSON, where the id maps from "code", fired
 * maps from "demitido", and unknown properties are ignored. Nickname and formatted PIS are
 * computed by hand-written getters.
 */
package br.com.tallezo.connect.model.entity;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang.StringUtils;

@Data
@Entity
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmployeeEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @JsonProperty("code")
    private Long id;

    private boolean admin;
    /**
     * Defaults to "00" when not set.
     */
    private String bars = "00";
    private String name;
    private String nickname;
    private String password;
    private Long repCode;
    private String pis;
    private String rfid;
    private String keyboardPassword;
    @Column(length = 1024)
    private String template;
    @Column(length = 1024)
    private String template2;
    private String externalId;
    @JsonProperty("demitido")
    private boolean fired;
    private boolean tallezoTemplateSync;

    /**
     * Not persisted by JPA because it is transient.
     */
    private transient List<String> templates;

    public EmployeeEntity(String pis) {
        this.pis = pis;
    }

    /**
     * Replaces the Lombok getter, so the stored nickname is never returned; "Ana Maria" gives
     * "Ana", a blank name gives "".
     */
    public String getNickname() {
        return StringUtils.isNotBlank(name) ? name.split(" ")[0] : "";
    }

    /**
     * Only values longer than 11 characters change, losing their first "0" wherever it is:
     * "012345678901" becomes "12345678901".
     */
    public String getFormattedPis() {
        return StringUtils.isNotBlank(pis) && pis.length() > 11 ? pis.replaceFirst("0", "") : pis;
    }

}
