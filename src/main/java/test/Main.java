/*
 * Builds fixed search criteria, optionally replaces the server base address with the first
 * command-line argument, then runs one search and prints either the result or the stack trace.
 */
package test;

import com.galrerio.MapsService.geocode.GeocodeResponse.ResultSet;
import com.galrerio.MapsService.geocode.YGWebService;
import com.galrerio.MapsService.geocode.YahooGeocodeSearchCriteria;

public class Main {

    public static void main(String[] args) {
        YahooGeocodeSearchCriteria searchCriteria = new YahooGeocodeSearchCriteria();

        searchCriteria.setAppid("YOUR_APP_ID");
        searchCriteria.setStreet("via esempio 1");
        searchCriteria.setState("IT");
        searchCriteria.setCity("esempiopoli");

        // Without an argument, the default base address held in YGWebService is used.
        if (args.length > 0) {
            YGWebService.setYahooServer(args[0]);
        }

        try {
            ResultSet resultSet = YGWebService.search(searchCriteria);
            System.out.println(resultSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
