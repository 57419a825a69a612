/*
 * Wraps the remote HTTP API behind typed methods, using two base URLs from Spring properties.
 * Every request goes through RequestBuilder with the Authorization header and a JSON content type.
 * Responses are converted by one shared Jackson ObjectMapper. On a non-success response, read
 * methods return an empty list or a new empty object, while a body that fails to parse throws
 * BaseException through toList or getObject. sendAfd instead reports every failure as a
 * StatusAndNsrDTO with success false.
 */
package br.com.tallezo.connect.client;

import br.com.tallezo.connect.client.builder.RequestBuilder;
import br.com.tallezo.connect.client.response.BasicResponse;
import br.com.tallezo.connect.exception.BaseException;
import br.com.tallezo.connect.model.dto.StatusAndNsrDTO;
import br.com.tallezo.connect.model.dto.StatusDTO;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.IssueEntity;
import br.com.tallezo.connect.model.entity.RepEntity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class TallezoRestClient {

    private static final Logger log = LoggerFactory.getLogger(TallezoRestClient.class);

    private static final String APPLICATION_JSON = "application/json";

    private static final String CONTENT_TYPE = "Content-type";

    private static final String AUTHORIZATION = "Authorization";

    /**
     * Paths are appended to this URL directly, for example API_EMPLOYER +
     * "/electronic-watch/watchs".
     */
    @Value(value = "${TALLEZO_API_EMPLOYER}")
    private String API_EMPLOYER;

    @Value(value = "${TALLEZO_API_LITE}")
    private String API_LITE;

    /**
     * A single mapper is shared by every conversion in this class, and Jackson allows this once it
     * is configured.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Injected by Spring from the TALLEZO_HEADER property and sent verbatim.
     */
    @Value(value = "${TALLEZO_HEADER}")
    private String header;

    /**
     * Reads the file, posts its text to the AFD endpoint and maps the reply to StatusAndNsrDTO.
     * Read, request and parse failures all come back as success false.
     */
    public StatusAndNsrDTO sendAfd(final File file) {
        log.info("Enviando AFDs...");
        try {
            StringBuilder content = new StringBuilder();
            // The whole file is loaded into memory as UTF-8 lines. readLines drops line
            // terminators, so the lines "A" and "B" are appended as "AB".
            final List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
            if (!CollectionUtils.isEmpty(lines)) {
                lines.forEach(content::append);
            }
            // An empty file is deleted and reported as failed without sending any request.
            if (lines.isEmpty()) {
                log.info("Arquivo vazio!");
                file.delete();
                return StatusAndNsrDTO.builder().success(false).build();
            }
            final BasicResponse<String> response = new RequestBuilder()
                    .post(API_LITE + "/api/punch-request/afd")
                    .header(AUTHORIZATION, header)
                    .header(CONTENT_TYPE, APPLICATION_JSON)
                    .body(content.toString())
                    .asJson();
            // The error body is logged and a failure DTO is returned, so only a successful reply
            // reaches the mapper.
            if (!response.isSuccess()) {
                log.error(response.getContent());
                return StatusAndNsrDTO.builder().success(false).build();
            }
            return mapper.readValue(response.getContent(), StatusAndNsrDTO.class);

        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return StatusAndNsrDTO.builder().success(false).build();
        }

    }

    /**
     * The message is derived from isStatus: true gives "REP online" and false gives "REP offline".
     * The result is true only when the PUT to that rep id's status path succeeds.
     */
    public boolean updateRepStatus(final RepEntity rep) {
        final StatusDTO body = StatusDTO.builder()
                .message(rep.isStatus() ? "REP online" : "REP offline")
                .online(rep.isStatus())
                .mac(rep.getMac())
                .serialNumber(rep.getSerialNumber())
                .build();
        final BasicResponse<String> response = new RequestBuilder()
                .put(API_EMPLOYER + "/electronic-watch/watchs/" + rep.getId() + "/status")
                .header(AUTHORIZATION, header)
                .header(CONTENT_TYPE, APPLICATION_JSON)
                .body(body)
                .asJson();
        return response.isSuccess();
    }

    /**
     * A failed request returns a new empty list, the same as a server with no employees. A
     * successful but unparseable body throws BaseException.
     */
    public List<EmployeeEntity> getAllUsers() {
        final BasicResponse<String> response = new RequestBuilder()
                .get(API_EMPLOYER + "/electronic-watch/employees")
                .header(AUTHORIZATION, header)
                .header(CONTENT_TYPE, APPLICATION_JSON)
                .asJson();
        if (response.isSuccess()) {
            return toList(response.getContent(), EmployeeEntity.class);
        }
        return new ArrayList<>();
    }

    public List<RepEntity> getAllReps() {
        final BasicResponse<String> response = new RequestBuilder()
                .get(API_EMPLOYER + "/electronic-watch/watchs")
                .header(AUTHORIZATION, header)
                .header(CONTENT_TYPE, APPLICATION_JSON)
                .asJson();
        if (response.isSuccess()) {
            return toList(response.getContent(), RepEntity.class);
        }
        return new ArrayList<>();
    }

    /**
     * On failure this returns a new EmployerEntity with its default field values instead of null.
     */
    public EmployerEntity getEmployer() {
        final BasicResponse<String> response = new RequestBuilder()
                .get(API_EMPLOYER + "/electronic-watch/employer")
                .header(AUTHORIZATION, header)
                .header(CONTENT_TYPE, APPLICATION_JSON)
                .asJson();
        if (response.isSuccess()) {
            return getObject(response.getContent(), EmployerEntity.class);
        }
        return new EmployerEntity();
    }

    /**
     * The employee is serialized before the request is built, so a serialization error throws
     * BaseException and no request is sent.
     */
    public boolean updateUser(final EmployeeEntity employee) {
        return new RequestBuilder()
                .put(API_EMPLOYER + "/electronic-watch/employees/" + employee.getId())
                .header(AUTHORIZATION, header)
                .header(CONTENT_TYPE, APPLICATION_JSON)
                .body(toJson(employee))
                .asJson().isSuccess();
    }

    public IssueEntity getIssue() {
        final BasicResponse<String> response = new RequestBuilder()
                .get("")
                .header(AUTHORIZATION, header)
                .header(CONTENT_TYPE, APPLICATION_JSON)
                .asJson();
        if (response.isSuccess()) {
            return getObject(response.getContent(), IssueEntity.class);
        }
        return new IssueEntity();
    }

    /**
     * Builds a List-of-clazz type so that Jackson creates clazz elements rather than maps; for
     * example, toList(json, RepEntity.class) yields a List<RepEntity>. IOException is rethrown as
     * BaseException.
     */
    public <T> List<T> toList(final String json, final Class<T> clazz) {
        try {
            return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            throw new BaseException(e.getMessage(), e);
        }
    }

    public <T> T getObject(final String json, final Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            throw new BaseException(e.getMessage(), e);
        }
    }

    /**
     * A JsonProcessingException is rethrown as BaseException, so callers get no checked exception.
     */
    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new BaseException(e.getMessage(), e);
        }
    }

}
