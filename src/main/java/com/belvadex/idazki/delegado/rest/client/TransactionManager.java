/*
 * Talks to the remote transaction service through one shared instance and one static Jersey
 * client. A caller sets host, and for most calls transactionId, on the instance. Each request
 * method then builds a URL from host, the "transactions" segment, the id and a fixed suffix, sends
 * the request, logs the elapsed time through logURL and maps the body to a model type. The client
 * is built once from configuration properties (timeouts, proxy, SSL context) when the class loads.
 * getClient rebuilds it on demand if that first build failed.
 */
package com.belvadex.idazki.delegado.rest.client;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.model.Configuration;
import com.belvadex.idazki.delegado.model.DocumentHashResponse;
import com.belvadex.idazki.delegado.model.Versions;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.JsonUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.SSLUtils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;

public class TransactionManager {

    private static final Logger LOGGER = LogManager.getLogger(TransactionManager.class);
    /**
     * In CONFIGURATION and INPUT_COUNT, {0} is replaced with transactionId by MessageFormat. For
     * example, id "7" gives "/7/configuration/get", which becomes
     * host/transactions/7/configuration/get.
     */
    private static final String PATH = "transactions";
    private static final String CONFIGURATION = "/{0}/configuration/get";
    public static final String INPUT_COUNT = "/{0}/input/count/get";
    /**
     * These suffixes come after path(transactionId), so the id is a separate segment, as in
     * host/transactions/7/hash/get.
     */
    private static final String HASH_GET = "hash/get";
    private static final String SIGN_UPDATE = "signature/patch";
    private static final String ERROR_ADD = "error/add";
    private static final String INFO_GET = "version/info/get";

    /**
     * host and transactionId are mutable state on the singleton, shared by every caller. They must
     * be set before a request method runs.
     */
    private String host;
    private String transactionId;
    private static final TransactionManager INSTANCE = new TransactionManager();
    /**
     * Built when the class loads, in the static block below, or by getClient after that failed.
     */
    private static Client CLIENT = null;

    static {
        // If building the client throws, the exception is logged and CLIENT stays null; each
        // request then tries again through getClient, so it fails with the cause, not a
        // NullPointerException.
        if (CLIENT == null) {
            // This block must stay below the CLIENT declaration. Static initializers run in source
            // order, so an explicit null initializer placed after the block would throw away the
            // client built here.
            try {
                CLIENT = getRestClient();
            } catch (Exception e) {
                LOGGER.error("Error al inicializar el cliente REST: " + LogUtils.printStackTrace(e));
            }
        }
    }

    private TransactionManager() {
    }

    public static TransactionManager getInstance() {
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Uses only host, not transactionId, and has no "transactions" segment, so it can run before
     * any transaction is known.
     */
    public Versions getInfo() throws Exception {

        LOGGER.trace("getInfo()");
        // Marks the current step in the shared IdazkiDelegadoData. Only getInfo and getConfig
        // update it; the other request methods leave the last value in place.
        IdazkiDelegadoData.getInstance().setProcessLocation("GET_INFO");

        WebTarget webTarget = getClient().target(host).path(INFO_GET);
        Invocation.Builder invocationBuilder =
                webTarget.request(MediaType.APPLICATION_FORM_URLENCODED);

        // The timer covers only the HTTP exchange; reading and mapping the entity afterwards is
        // not counted.
        long init = System.currentTimeMillis();
        Response response = invocationBuilder.accept(MediaType.APPLICATION_JSON).get();
        logURL(webTarget, "get", init, System.currentTimeMillis());

        // readEntity maps the JSON body to Versions, including any unknown keys, which land in its
        // additional properties.
        Versions idazkiParameters = response.readEntity(Versions.class);
        LOGGER.trace(JsonUtils.toJSON(idazkiParameters));

        return idazkiParameters;
    }

    public Configuration getConfig() throws Exception {

        LOGGER.trace("getConfig()");
        IdazkiDelegadoData.getInstance().setProcessLocation("GET_CONFIG");

        WebTarget webTarget = getClient().target(host).path(PATH).path(MessageFormat.format(CONFIGURATION, transactionId));
        Invocation.Builder invocationBuilder =
                webTarget.request(MediaType.APPLICATION_FORM_URLENCODED);

        long init = System.currentTimeMillis();
        Response response = invocationBuilder.accept(MediaType.APPLICATION_JSON).get();
        logURL(webTarget, "get", init, System.currentTimeMillis());

        Configuration configuration = response.readEntity(Configuration.class);

        return configuration;
    }

    public Integer getInputCount() throws Exception {

        LOGGER.trace("getInputCount()");

        WebTarget webTarget = getClient().target(host).path(PATH).path(MessageFormat.format(INPUT_COUNT, transactionId));
        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_FORM_URLENCODED);

        long init = System.currentTimeMillis();
        Response response = invocationBuilder.accept(MediaType.APPLICATION_JSON).get();
        logURL(webTarget, "get", init, System.currentTimeMillis());

        // The body must be a bare JSON number for it to map to Integer.
        Integer numberDocuments = response.readEntity(Integer.class);

        return numberDocuments;
    }

    /**
     * Obtiene los hashes de los documentos de la transacción para el certificado de firmado.
     *
     * @param x509 Certificado de firmado
     * @return Listado de hashes de cada input
     */
    public List<DocumentHashResponse> getHash(String x509) throws Exception {
        LOGGER.trace("getHash()");

        WebTarget webTarget = getClient().target(host).path(PATH).path(transactionId).path(HASH_GET);
        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_FORM_URLENCODED);

        MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
        // The certificate travels as the form field "x509" in a PUT body rather than in the URL.
        formData.add("x509", x509);

        long init = System.currentTimeMillis();
        Response response =
                invocationBuilder.accept(MediaType.APPLICATION_JSON).put(Entity.form(formData));
        logURL(webTarget, "put", init, System.currentTimeMillis());

        // The anonymous GenericType subclass keeps the List element type at runtime, so each array
        // item is mapped to DocumentHashResponse instead of a generic map.
        List<DocumentHashResponse> hash = response.readEntity(new GenericType<List<DocumentHashResponse>>() {
        });

        return hash;
    }

    public void updateSignatures(List<String> signatureList) throws Exception {

        LOGGER.trace("updateSignatures()");

        WebTarget webTarget = getClient().target(host).path(PATH).path(transactionId).path(SIGN_UPDATE);

        // Here the timer starts before the request builder is created, so the logged time includes
        // building it.
        long init = System.currentTimeMillis();

        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON);
        // The signatures are sent as a JSON array. The returned Response is not kept, so an error
        // status from the server does not throw here; only failures in sending or receiving
        // propagate.
        invocationBuilder.post(Entity.json(signatureList));

        logURL(webTarget, "post", init, System.currentTimeMillis());

    }

    public void sendError(String error) throws Exception {

        LOGGER.trace("sendError()");

        WebTarget webTarget = getClient().target(host).path(PATH).path(transactionId).path(ERROR_ADD);
        long init = System.currentTimeMillis();

        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_FORM_URLENCODED);

        MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
        // The text goes in the form field "error-message", and a plain-text reply is accepted.
        formData.add("error-message", error);
        invocationBuilder.accept(MediaType.TEXT_PLAIN).post(Entity.form(formData));
        logURL(webTarget, "post", init, System.currentTimeMillis());

    }

    private static Client getRestClient() throws Exception {

        // create a client builder
        ClientBuilder clientBuilder = ClientBuilder.newBuilder();

        // Timeouts are in milliseconds, so connectTimeOut=5000 means 5 seconds. A blank or missing
        // value keeps the builder default. A non-numeric value throws NumberFormatException, which
        // at class load leaves CLIENT null. Each setting calls loadProperties again.
        String connectTimeOutStr = ConfigurationUtils.loadProperties().getProperty("connectTimeOut");
        if (StringUtils.isNotBlank(connectTimeOutStr)) {
            int connectTimeOut = Integer.parseInt(connectTimeOutStr);
            clientBuilder.connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS);
        }

        String readTimeOutStr = ConfigurationUtils.loadProperties().getProperty("readTimeOut");
        if (StringUtils.isNotBlank(readTimeOutStr)) {
            int readTimeOut = Integer.parseInt(readTimeOutStr);
            clientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }

        String proxyAuto = ConfigurationUtils.loadProperties().getProperty("proxyAuto");

        // A missing proxyAuto, or "true" in any letter case, turns on proxy handling; any other
        // value, such as "false", goes to the plain client at the end.
        if (proxyAuto == null || "true".equalsIgnoreCase(proxyAuto)) {
            String proxy = ConfigurationUtils.loadProperties().getProperty("proxy");

            // A blank proxy property selects system proxy discovery. The selector found becomes
            // the default ProxySelector for the whole JVM, not just for this client.
            if (StringUtils.isBlank(proxy)) {
                // Automatic proxy configuration.
                ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();

                ProxySelector myProxySelector = proxySearch.getProxySelector();

                ProxySelector.setDefault(myProxySelector);

                final String proxyAutoUser = ConfigurationUtils.loadProperties().getProperty("proxyAutoUser");
                final String proxyAutoPassword = ConfigurationUtils.loadProperties().getProperty("proxyAutoPassword");

                // The default Authenticator is also JVM-wide. It answers only proxy challenges,
                // and only when both user and password are non-blank; otherwise it falls back to
                // the base class.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        if (this.getRequestorType() == Authenticator.RequestorType.PROXY &&
                                StringUtils.isNotBlank(proxyAutoUser) && StringUtils.isNotBlank(proxyAutoPassword)) {
                            return new PasswordAuthentication(proxyAutoUser, proxyAutoPassword.toCharArray());
                        } else {
                            return super.getPasswordAuthentication();
                        }
                    }
                });

                // This branch keeps Jersey's default connector, which goes through
                // HttpURLConnection and so picks up the default ProxySelector and Authenticator
                // set just above.
                CLIENT = clientBuilder.sslContext(SSLUtils.getInstance()).build();
            } else {
                // Manual proxy configuration.
                // enable Jersey Apache Connector Provider
                ClientConfig config = new ClientConfig();
                // The Apache connector is what reads the jersey.config.client.proxy properties set
                // below.
                config.connectorProvider(new ApacheConnectorProvider());
                // A buffered body can be sent again when the proxy first asks for credentials.
                config.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);

                // apache proxy user and password
                String proxyAutoUser = ConfigurationUtils.loadProperties().getProperty("proxyAutoUser");
                String proxyAutoPassword = ConfigurationUtils.loadProperties().getProperty("proxyAutoPassword");
                // Credentials are set only when both values are non-blank; otherwise the proxy is
                // used without authentication.
                if (StringUtils.isNotBlank(proxyAutoUser) && StringUtils.isNotBlank(proxyAutoPassword)) {
                    config.property("jersey.config.client.proxy.username",
                            ConfigurationUtils.loadProperties().getProperty("proxyAutoUser"));
                    config.property("jersey.config.client.proxy.password",
                            ConfigurationUtils.loadProperties().getProperty("proxyAutoPassword"));
                }

                // apache proxy url and port
                config.property("jersey.config.client.proxy.uri",
                        completeProxyUri(ConfigurationUtils.loadProperties().getProperty("proxy")));

                // withConfig brings in the connector, buffering and proxy properties from config
                // on top of the timeouts and SSL context.
                CLIENT = clientBuilder.sslContext(SSLUtils.getInstance()).withConfig(config).build();
            }
        } else {
            CLIENT = clientBuilder.sslContext(SSLUtils.getInstance()).build();
        }

        // The built client is also stored in CLIENT, so later getClient calls reuse it instead of
        // building another.
        return CLIENT;
    }

    private static Client getClient() throws Exception {
        // A null CLIENT means the build at class load failed, so it is tried again here and any
        // error reaches the caller.
        return CLIENT != null ? CLIENT : getRestClient();
    }

    private static String completeProxyUri(String proxy) {
        if (!proxy.contains("http")) {
            proxy = "http://" + proxy;
        }
        return proxy;
    }

    private void logURL(WebTarget webTarget, String method, long init, long end) {
        // Elapsed time is end minus init; for example, init 1000 and end 1250 logs
        // "(timer_id_getHttp=250ms)".
        LOGGER.trace("URL: " + webTarget.getUri().toString() + " (timer_id_" + method + "Http=" + (end - init) + "ms)");
    }
}
