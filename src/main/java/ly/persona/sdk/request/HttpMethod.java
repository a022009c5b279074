package ly.persona.sdk.request;

/**
 * Enumeration for http request methods.
 */
public enum HttpMethod {
    /**
     * The method is stored in the request but not used in building the url.
     */
    GET, POST, PUT, DELETE
}
