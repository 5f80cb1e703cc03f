/*
 * Sends a geocoding query over HTTP GET and turns the XML reply into a ResultSet. search has
 * makeRequest fetch the whole response body as one string, parses it with JDOM, and then branches
 * on the root element. An Error root fills an ErrorMessage; otherwise each Result child becomes a
 * ResultType through getResultTypeFromElement. The base address is a static field shared by all
 * calls, so a value given to setYahooServer applies to every search made after it.
 */
package com.galrerio.MapsService.geocode;

import com.galrerio.MapsService.geocode.GeocodeResponse.ErrorMessage;
import com.galrerio.MapsService.geocode.GeocodeResponse.ResultSet;
import com.galrerio.MapsService.geocode.GeocodeResponse.ResultType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class YGWebService {
    private static Logger logger = Logger.getLogger("com.galrerio.MapsService.geocode");
    /**
     * makeRequest joins this directly to "/search?" and the query, so a base ending in "/geocode"
     * gives a request path ending in "/geocode/search?appid=...".
     */
    private static String yahooServer = "http://local.galrerio.com/MapsService/V1/geocode";

    /**
     * Result fields are matched in the first namespace and error Message elements in the second;
     * an element with the same local name in another namespace is not matched by getChildren.
     */
    private static Namespace ns_yahoo_maps = Namespace.getNamespace("urn:yahoo:maps");
    private static Namespace ns_yahoo_api = Namespace.getNamespace("urn:yahoo:api");

    /**
     * fa la chiamata e torna il ResultSet semplificato
     */

    public static ResultSet search(YahooGeocodeSearchCriteria searchCriteria) throws Exception {
        // preparo il result
        ResultSet resultSet = new ResultSet();

        // preparo il parser
        SAXBuilder parser = new SAXBuilder();
        // niente entita' o DTD esterne nella risposta
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With these features off, the parser ignores external entities and does not load an
        // external DTD named in the reply.
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        // A network or read failure comes out of this call as an IOException, while a malformed
        // body makes parser.build throw; search declares Exception to cover both.
        String response = makeRequest(searchCriteria);
        
        // preparo lo stringreader della risposta
        StringReader stringResponseReader = new StringReader(response);

        // decodifico il doc
        Document doc = parser.build(stringResponseReader);

        Element root = doc.getRootElement();

        // The root's local name is compared without regard to case or namespace, so either "Error"
        // or "error" takes this branch.
        if ("Error".equalsIgnoreCase(root.getName())) {
            ErrorMessage error = new ErrorMessage();

            // Keeps only the root's own trimmed text, not the text inside its child elements.
            error.setContent(root.getTextTrim());

            // prendo tutti gli elementi Message
            List children = root.getChildren("Message", ns_yahoo_api);
            for (int i = 0; i < children.size(); i++) {
                Element messageElement = (Element) children.get(i);
                // Each pass replaces the previous message, so with two Message elements the second
                // one remains; with none, the message is never set.
                error.setMessage(messageElement.getTextTrim());
            }

            resultSet.setError(error);
        } else {
            // prendo tutti gli elementi e li inserisco nella collection
            List children = root.getChildren("Result", ns_yahoo_maps);
            // With no Result children, the returned ResultSet has an empty list and a null error.
            for (int i = 0; i < children.size(); i++) {
                Element resultTypeElement = (Element) children.get(i);
                ResultType resultType = getResultTypeFromElement(resultTypeElement, ns_yahoo_maps);
                resultSet.addResult(resultType);
            }
        }

        logger.log(Level.INFO, "done");

        return resultSet;
    }

    /**
     * Builds the query from the criteria fields that are not null, each URL-encoded as UTF-8, then
     * performs a GET and returns the body as one string.
     */
    private static String makeRequest(YahooGeocodeSearchCriteria searchCriteria) throws IOException {

        // preparo la richiesta
        StringBuffer url = new StringBuffer("/search?");

        // preparo l'appid
        if (searchCriteria.getAppid() != null) {
            // URLEncoder turns spaces into "+", so "via esempio 1" becomes "via+esempio+1".
            url.append("appid=" + URLEncoder.encode(searchCriteria.getAppid(), "UTF8"));
        }

        // preparo l'indirizzo
        if (searchCriteria.getStreet() != null) {
            // Each later parameter carries its own leading "&", and a null field is left out
            // completely.
            url.append("&street=" + URLEncoder.encode(searchCriteria.getStreet(), "UTF8"));
        }

        // preparo la citta
        if (searchCriteria.getCity() != null) {
            url.append("&city=" + URLEncoder.encode(searchCriteria.getCity(), "UTF8"));
        }

        // preparo lo stato
        if (searchCriteria.getState() != null) {
            url.append("&state=" + URLEncoder.encode(searchCriteria.getState(), "UTF8"));
        }

        // faccio la richiesta
        HttpClient client = new HttpClient();
        GetMethod getmethod = new GetMethod(yahooServer + url);
        try {
            // The returned status code is not inspected; the body is read whatever the status.
            client.executeMethod(getmethod);

            // leggo tutto lo stream
            Reader reader = new InputStreamReader(getmethod.getResponseBodyAsStream(), getmethod.getResponseCharSet());
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuffer responseBuffer = new StringBuffer();
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            String line = bufferedReader.readLine();
            while (line != null) {
                responseBuffer.append(line);
                line = bufferedReader.readLine();
            }

            bufferedReader.close();
            return responseBuffer.toString();
        } finally {
            // Runs after a normal return and after any exception, releasing the connection back to
            // the HttpClient.
            getmethod.releaseConnection();
        }
    }

    /**
     * Copies child texts and the precision and warning attributes into a new ResultType; a missing
     * text child or attribute becomes null.
     */
    private static ResultType getResultTypeFromElement(Element resultTypeElement, Namespace ns) {
        ResultType resultType = new ResultType();

        resultType.setAddress(resultTypeElement.getChildText("Address", ns));
        resultType.setCity(resultTypeElement.getChildText("City", ns));
        resultType.setCountry(resultTypeElement.getChildText("Country", ns));
        // A missing Latitude or Longitude element makes parseDouble throw, and so does non-numeric
        // text; either way the whole search fails.
        resultType.setLatitude(Double.parseDouble(resultTypeElement.getChildText("Latitude", ns)));
        resultType.setLongitude(Double.parseDouble(resultTypeElement.getChildText("Longitude", ns)));
        // The attributes are read without a namespace, unlike the child elements.
        resultType.setPrecision(resultTypeElement.getAttributeValue("precision"));
        resultType.setState(resultTypeElement.getChildText("State", ns));
        resultType.setWarning(resultTypeElement.getAttributeValue("warning"));
        resultType.setZip(resultTypeElement.getChildText("Zip", ns));

        return resultType;
    }

    /**
     * Setta il yahoo server per le richieste
     */
    public static void setYahooServer(String yahooServer) {
        // Writes the shared static field, so the new base applies to every later search from any
        // caller.
        YGWebService.yahooServer = yahooServer;
    }
}
