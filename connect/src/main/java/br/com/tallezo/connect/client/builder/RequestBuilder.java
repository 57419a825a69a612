package br.com.tallezo.connect.client.builder;

import br.com.tallezo.connect.client.response.BasicResponse;
import br.com.tallezo.connect.exception.BaseException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * <p>
 * RequestBuilder classe responsável centralizar requests HTTP
 * </p>
 *
 * <pre>
 *  // Realiza uma chamada GET
 *  .get(url)
 *  .asText()
 *
 *  // Realiza uma chamada POST para o servidor remoto
 *  .post(url)
 *  .field("FIELD_1","VALUE")
 *  .asText()
 *
 *  // Realiza uma chamada POST para o servidor remoto passando objeto Java
 *  .post(url)
 *  .body(usuario)
 *  .asText()
 *
 *  // Realiza uma chamada POST para o servidor remoto passando uma String
 *  .post(url)
 *  .body(jsonBody)
 *  .asText()
 *
 *  // Realiza uma chamada GET para o servidor remoto passando headers
 *  .get(url)
 *  .header("AUTHORIZATION","TOKEN")
 *  .asText()
 *
 *
 * </pre>
 */
public class RequestBuilder {

    private static final Logger log = LoggerFactory.getLogger(RequestBuilder.class);

    private final ObjectMapper mapper = new ObjectMapper();

    private String url;
    private String basePath;
    private Long timeout = 0L;
    private HttpMethod method = HttpMethod.GET;
    private Map<String, String> headers;
    private Map<String, String> params;
    private HashMap<String, String> bodyParams;
    private String jsonBody;
    private SSLSocketFactory sslSocketFactory;

    /**
     * <p>
     * Inicia a montagem do request com Base Path
     * <p>
     *
     * @param basePath caminho inicial
     */
    public RequestBuilder basePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * <p>
     * Inicia a montagem do request com método GET
     * <p>
     *
     * @param url URL de destino
     */
    public RequestBuilder get(String url) {
        this.url = url;
        this.method = HttpMethod.GET;
        return this;
    }

    /**
     * <p>
     * Inicia a montagem do request com método POST
     * <p>
     *
     * @param url URL de destino
     */
    public RequestBuilder post(String url) {
        this.url = url;
        this.method = HttpMethod.POST;
        return this;
    }

    /**
     * <p>
     * Inicia a montagem do request com método PUT
     * <p>
     *
     * @param url URL de destino
     */
    public RequestBuilder put(String url) {
        this.url = url;
        this.method = HttpMethod.PUT;
        return this;
    }

    /**
     * <p>
     * Inicia a montagem do request com método DELETE
     * <p>
     *
     * @param url URL de destino
     */
    public RequestBuilder delete(String url) {
        this.url = url;
        this.method = HttpMethod.DELETE;
        return this;
    }

    /**
     * <p>
     * Adiciona parametros de query na URL
     * <p>
     *
     * @param name  Nome do parâmetro
     * @param value Valor do Parâmetro
     */
    public RequestBuilder query(String name, String value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }

        if (StringUtils.isNotBlank(value)) {
            this.params.put(name, value);
        }

        return this;
    }

    /**
     * <p>
     * Adiciona parametros no body
     * <p>
     *
     * @param key   Nome do parâmetro
     * @param value Valor do parâmetro
     */
    public RequestBuilder field(String key, String value) {
        if (this.bodyParams == null) {
            this.bodyParams = new HashMap<>();
        }

        this.bodyParams.put(key, value);
        return this;
    }

    /**
     * <p>
     * Adiciona item no cabeçalho da requisição
     * <p>
     *
     * @param name  Nome do cabeçalho
     * @param value Valor do cabeçalho
     */
    public RequestBuilder header(String name, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        this.headers.put(name, value);
        return this;
    }

    /**
     * <p>
     * Envia requisição e trata o retorno esperado como JSON
     * <p>
     *
     * @return BasicResponse<String>
     */
    public BasicResponse<String> asJson() {
        try {
            HttpURLConnection connection = buildConnection();
            fillBody(connection);

            int code = connection.getResponseCode();
            StringBuilder response = new StringBuilder();

            InputStream stream = getResponseStream(connection);
            if (stream != null) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                }
            }
            return new BasicResponse<String>()
                    .withStatus(HttpStatus.valueOf(code))
                    .withContent(response.toString());

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new BasicResponse<String>()
                    .withStatus(HttpStatus.NO_CONTENT)
                    .withContent("");
        }
    }

    /**
     * <p>
     * Método para preencher corpo da requisição
     * <p>
     *
     * @param connection Objeto HttpURLConnection
     */
    private void fillBody(HttpURLConnection connection) throws IOException {
        if (bodyParams != null && !bodyParams.isEmpty()) {
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            wr.write(toJson(bodyParams));
            wr.flush();
        } else if (StringUtils.isNotBlank(jsonBody)) {
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            wr.write(jsonBody);
            wr.flush();
        }

    }

    /**
     * <p>
     * Verifica qual conexão utilizar de acordo com a URL
     * <p>
     *
     * @param obj URL formatada
     * @return Objeto Http(s)UrlConnection
     */
    private HttpURLConnection getConnection(URL obj) throws IOException {
        return (HttpURLConnection) obj.openConnection();
    }

    /**
     * <p>
     * Ativa a negação de certificados SSL
     * <p>
     * Only the connections of this request skip the checks; the process defaults stay.
     */
    public RequestBuilder ignoreSSL() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            this.sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException ex) {
            log.error(ex.getMessage(), ex);
        }

        return this;
    }

    /**
     * <p>
     * Concatena basePath com url
     * <p>
     */
    private String getFullURL() {
        if (StringUtils.isNotBlank(basePath)) {
            return basePath + url;
        }

        return url;
    }

    /**
     * <p>
     * Adiciona Headers para o request
     * <p>
     *
     * @param connection Objeto Http(s)UrlConnection
     */
    private void parseHeaders(HttpURLConnection connection) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * <p>
     * Adiciona parametros para requisição no formato de query string
     * <p>
     *
     * @param params Mapa de parâmetros
     */
    private String parseQueryParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder queryString = new StringBuilder("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (StringUtils.isNotBlank(entry.getValue())) {
                    queryString.append(String.format("%s=%s&", entry.getKey(), encode(entry.getValue())));
                }
            }

            return queryString.toString();
        }

        return "";
    }

    /**
     * <p>
     * Codifica passando parâmetros URL
     * <p>
     */
    protected String encode(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            log.error("Erro ao Encodar Parametro: " + ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * <p>
     * Converte Objeto em JSON utilizando o Jackson
     * <p>
     */
    protected String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new BaseException(e.getMessage(), e);
        }
    }

    /**
     * <p>
     * Retorna inputstream de acordo com retorno esperado
     * <p>
     *
     * @param connection Objeto Http(s)UrlConnection
     */
    private InputStream getResponseStream(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        if (responseCode >= 200 && responseCode <= 299) {
            return connection.getInputStream();
        } else {
            return connection.getErrorStream();
        }
    }

    /**
     * <p>
     * Passa objeto para ser enviado como JSON
     * <p>
     *
     * @param entity Objeto JSON
     */
    public RequestBuilder body(Object entity) {
        this.jsonBody = toJson(entity);
        return this;
    }

    /**
     * <p>
     * Passa JSON como String
     * <p>
     *
     * @param json String JSON
     */
    public RequestBuilder body(String json) {
        this.jsonBody = json;
        return this;
    }

    public String asText() {
        return asText("");
    }

    /**
     * <p>
     * Lê o retorno esperado como texto
     * <p>
     */
    public String asText(String delimiter) {
        try {
            HttpURLConnection connection = buildConnection();

            fillBody(connection);

            StringBuilder content = new StringBuilder();

            try (InputStream stream = getResponseStream(connection)) {
                if (stream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        content.append(line).append(delimiter);
                    }

                }
            }
            return content.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * <p>
     * Monta a requisição
     * <p>
     */
    private HttpURLConnection buildConnection() throws IOException {
        URL obj = new URL(getFullURL() + parseQueryParams(params));

        HttpURLConnection connection = getConnection(obj);
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> true);
        }

        connection.setRequestMethod(method.name());

        if (this.timeout != null && this.timeout != 0) {
            connection.setConnectTimeout(this.timeout.intValue());
        }

        connection.setDoOutput(true);
        connection.setDoInput(true);

        parseHeaders(connection);
        return connection;
    }

}
