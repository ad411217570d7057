package gr.dormetix.csse.ai.myplanner;

import gr.dormetix.csse.ai.myplanner.data.Location;
import gr.dormetix.csse.ai.myplanner.data.LocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Utilities for calculating distance times between locations. 
 * Also parses XML corresponding to the distance matrix as returned by
 * google routing service.
 *
 */
public class LocationUtils {
	
	//travelTimeInMinutes left over after the last full scheduler unit must be at least
	//this threshold, to justify a round up of the time in schedulers units
	public static int DISTANCE_TIME_THRESOLD_IN_MINS = 3;
	
	//Used to represent an undefined distance - large since is used with row-exclusive constraints
	public static int UNDEFINED_DISTANCE = 24*60;
	
	//Used for estimating geo distances - in Km / hour
	public static double ESTIMATED_TRAVELING_SPEED_IN_KM_PER_HOUR = 30d;
	
	/**
	 * Calculates the geo-distance between two coordinates using the 
	 * haversine formula.
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
    public static final double DEG_TO_RAD = Math.PI / 180;
    public static final double EARTH_RADIUS_IN_METERS = 6372797.560856;
    /**
     * Haversine distance. Inputs are in degrees and the result is in meters. For the two points in
     * main the result is roughly 2.5 km.
     */
    public static double geoDistanceInMeters( double lat_a, double lng_a, double lat_b, double lng_b ) {
        double latitudeArc  = ( lat_a - lat_b ) * DEG_TO_RAD;
        double longitudeArc = ( lng_a - lng_b ) * DEG_TO_RAD;
        double latitudeH = StrictMath.sin( latitudeArc * 0.5 );
        latitudeH *= latitudeH;
        double lontitudeH = StrictMath.sin( longitudeArc * 0.5 );
        lontitudeH *= lontitudeH;
        // This cosine product shrinks the longitude difference as the latitude moves away from the
        // equator.
        double tmp = StrictMath.cos( lat_a * DEG_TO_RAD ) * StrictMath.cos( lat_b * DEG_TO_RAD ) ;
        double arcInRadians = 2.0 * StrictMath.asin( StrictMath.sqrt( latitudeH + tmp*lontitudeH ) );
        // to return the distance in meters, just return
        //	Earth Radius * arcInRadians
        // Note that EARTH_RADIUS is in meters, (a.k.a. 6372797.560856).
        return arcInRadians*EARTH_RADIUS_IN_METERS;
    }
	
    /**
     * Get the distance matrix as XML file. Will calculate the distance using
     * google's routing service based on driving mode.
     * @param origin
     * @param destination
     * @return
     */
    public static String getDrivingDistanceMatrix(String origin, String destination) {
    	return getDistanceMatrix(origin, destination, "driving");
    }
    
	/**
	 * Format input string. Unformatted string has space in between characters so
	 * it must be transformed to a google compatible string.
	 * @param unformatted
	 * @return
	 */
	public static String formatInput(String unformatted) {
		// Whitespace runs become a single "%20", and leading or trailing whitespace is dropped.
		// For example, "41.8 12.5" becomes "41.8%2012.5". Empty input gives "". No other character
		// is encoded.
		StringBuffer formatted = new StringBuffer();
		StringTokenizer st = new StringTokenizer(unformatted);
		while (st.hasMoreTokens()) {
			formatted.append(st.nextToken());
			if (st.hasMoreTokens()) {
				formatted.append("%20");
			}
		}
		return formatted.toString();
	}
    
	/**
	 * Creates a location pair using google map api
	 * @param l1
	 * @param l2
	 * @param locs
	 */
	public static void createLocationPairUsingDistanceMatrix(Location l1,
			Location l2, LocationManager locs) {
		//create input using latLng field since its the unique identifier
		String distanceMatrix = LocationUtils.getDistanceMatrix(formatInput(l1.latLng() ), formatInput( l2.latLng() ), "driving");
		// getDistanceMatrix returns null on failure. The parser then catches the resulting
		// exception and leaves both statuses null, so the else branch is taken.
		XMLParser parser = new XMLParser(distanceMatrix);
		// Both the overall query status and the single element status must be "OK" before the
		// duration is used.
		if( "OK".equals(parser.getQueryStatus()) && "OK".equals(parser.getElementStatus())){
			//everything ok, create the distance
			locs.addDistance(l1, l2, LocationUtils.secsToSPUnits(parser.getDistanceInSecs()));
		}else{
			// The fallback is not passed through secsToSPUnits. It is stored as 1440 minutes, a
			// full day.
			locs.addDistance(l1, l2, LocationUtils.UNDEFINED_DISTANCE);
		}
	}
	
	/**
	 * Creates a location pair using estimated simple driving model.
	 * @param l1
	 * @param l2
	 * @param locs
	 */
	public static void createEstimatedLocationPair(Location l1,
			Location l2, LocationManager locs, double travelSpeed) {
		//create input using latLng field since its the unique identifier
		StringTokenizer st1 = new StringTokenizer(l1.latLng() );
		// latLng must hold at least two whitespace-separated numbers, latitude first. Fewer tokens
		// throw NoSuchElementException, and non-numbers throw NumberFormatException.
		StringTokenizer st2 = new StringTokenizer(l2.latLng() );
		double geoDist = geoDistanceInMeters( Double.parseDouble(st1.nextToken()) , Double.parseDouble(st1.nextToken()) ,  
				Double.parseDouble(st2.nextToken()),  Double.parseDouble(st2.nextToken())); //geodist in meters
		double gDistInKm = geoDist / 1000d;
		// travelSpeed is in km per hour and must be positive for a finite time.
		double travelDistInHours = gDistInKm / travelSpeed;
		// The cast drops fractional seconds. Example: 2.5 km at 30 km/h is 300 s. That is 5
		// minutes, which becomes 30.
		long travelDistInSecs = (long) (travelDistInHours*3600);
		//return time in scheduler units
		locs.addDistance(l1, l2, LocationUtils.secsToSPUnits(travelDistInSecs));
	}
	
	/**
	 * Creates a location pair using estimated simple driving model.
	 * @param l1
	 * @param l2
	 * @param locs
	 */
	public static void createEstimatedLocationPair(Location l1,
			Location l2, LocationManager locs) {
		//create input using latLng field since its the unique identifier
		StringTokenizer st1 = new StringTokenizer(l1.latLng() );
		// Same as the overload above, but with the fixed default speed of 30 km/h.
		StringTokenizer st2 = new StringTokenizer(l2.latLng() );
		double geoDist = geoDistanceInMeters( Double.parseDouble(st1.nextToken()) , Double.parseDouble(st1.nextToken()) ,  
				Double.parseDouble(st2.nextToken()),  Double.parseDouble(st2.nextToken())); //geodist in meters
		double gDistInKm = geoDist / 1000d;
		double travelDistInHours = gDistInKm / LocationUtils.ESTIMATED_TRAVELING_SPEED_IN_KM_PER_HOUR;
		long travelDistInSecs = (long) (travelDistInHours*3600);
		locs.addDistance(l1, l2, LocationUtils.secsToSPUnits(travelDistInSecs));
	}
	
	/**
	 * Converts the time returned from the google service to scheduler units.
	 * @param secs
	 * @return
	 */
	
	public static int secsToSPUnits(long secs) {
		// The result is in minutes and is a multiple of 30 for non-negative input. Leftover
		// minutes at or above the threshold round up. Examples: 1920 s is 32 min and gives 30,
		// 2040 s is 34 min and gives 60, and 300 s gives 30. mins/30 is already integer division,
		// so the floor does not change it.
		int mins = (int) (secs/60);
		//floor to the last full half hour
		int roundedMins = (int)Math.floor(mins/30) * 30;
		//round up if the remaining minutes reach the threshold
		int remainingMins = mins - roundedMins;
		if (remainingMins >= DISTANCE_TIME_THRESOLD_IN_MINS) {
			roundedMins+=30; 		
		} 
		return roundedMins;
	}
    
    /**
	 * Get the distance matrix as XML file. Will calculate the distance using
	 * google's routing service.
	 * @param origin
	 * @param destination
	 * @param mode - driving or walking
	 * @return
	 */
	public static String getDistanceMatrix(String origin, String destination, String mode) {
		// The language only affects the human-readable text fields, not the numeric values.
		return getDistanceMatrix(origin, destination, mode, "en-US");
	}
	
    /**
     * Get the distance matrix as XML file. Will calculate the distance using
     * google's routing service.
     * @param origin
     * @param destination
     * @param mode - driving or walking
     * @param language - language tag from which we want to get the text distance
     * @return the XML response, or null on failure
     */
    public static String getDistanceMatrix(String origin, String destination, String mode, String language) {
		// If the connection fails before br is assigned, the close in finally throws
		// NullPointerException, which the empty catch absorbs.
		BufferedReader br = null;
		StringBuffer xmlOutput = new StringBuffer();
		try {
			// Parameters are appended without URL encoding, so callers must pass already encoded
			// values. formatInput only encodes spaces.
			URL url = new URL("http://maps.googleapis.com/maps/api/distancematrix/xml"+ 
				"?origins=" + origin + "&destinations=" + destination + "&mode="+mode+
				"&language="+language+
				"&sensor=false");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			br = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips the original line endings, and every line is re-terminated with
				// "\n".
				xmlOutput.append(line + "\n");
			}

		} catch (Exception e) {
			// Failure is reported by returning null instead of throwing, so callers must handle
			// null.
			e.printStackTrace();
			return null;
		} finally {
			try {
				br.close();
			} catch (Exception e2) {
			}
		}
		return xmlOutput.toString();
	}

    /**
     * Wrapper class for xpath expressions, given some xml file (non-streaming mode).
     *
     */
    public static class XMLParser {

    	private String originName;
    	private String destName;
    	private int distanceInMeters;
    	private long distanceInSecs;
    	private String distanceText;
    	private String timeText;
    	private String queryStatus;
    	private String elementStatus;
    	private Node root;

    	/**
    	 * @param distanceMatrixXML
    	 */
    	public XMLParser(String distanceMatrixXML) {
    		// Any parse or lookup failure is only printed. Fields not reached stay at their
    		// defaults, which is null for strings and 0 for numbers.
    		XPathFactory factory = XPathFactory.newInstance();
    		XPath xpath = factory.newXPath();
   			try {
    			InputSource inputXml = new InputSource(new StringReader(distanceMatrixXML));
    			//get root node, parsed with DTDs disabled so no external entities are resolved
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    			dbf.setNamespaceAware(true);
    			// A document with a DOCTYPE fails to parse. A parser that does not support this
    			// feature throws from setFeature. Both cases end in the catch below.
    			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    			dbf.setExpandEntityReferences(false);
    			root = dbf.newDocumentBuilder().parse(inputXml);
    			//retrieve data based on xpath .
    			queryStatus  = xpath.evaluate("/DistanceMatrixResponse/status", root);
    			originName = xpath.evaluate("/DistanceMatrixResponse/origin_address", root);
    			destName = xpath.evaluate("/DistanceMatrixResponse/destination_address", root);
    			// Only the first row and element are read, so the response is treated as a single
    			// origin and destination pair.
    			elementStatus = xpath.evaluate("/DistanceMatrixResponse/row/element/status", root);
    			distanceText = xpath.evaluate("/DistanceMatrixResponse/row/element/distance/text", root);
    			timeText = xpath.evaluate("/DistanceMatrixResponse/row/element/duration/text", root);
    			try {
    				// A missing value evaluates to "" and throws NumberFormatException. Both
    				// numbers are then set to -1, even if the first one parsed.
    				distanceInMeters = Integer.parseInt( xpath.evaluate("/DistanceMatrixResponse/row/element/distance/value", root) );
    				distanceInSecs = Long.parseLong( xpath.evaluate("/DistanceMatrixResponse/row/element/duration/value", root) );
    			}
    			catch(NumberFormatException nne) {
    				//no dists returned...
    				distanceInMeters = -1;
    				distanceInSecs = -1;
    			}
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Get the Geo loc's name at the source position.
    	 * @return
    	 */
    	public String getOriginName() {
    		return this.originName;
    	}
    	
    	/**
    	 * Get the Geo loc's name at the dest. position.
    	 * @return
    	 */
    	public String getDestinationName() {
    		return this.destName;
    	}
    	
    	/**
    	 * Calc. distance in meters
    	 * @return
    	 */
    	public int getDistanceInMeters() {
    		return this.distanceInMeters;
    	}
    	
    	/**
    	 * Calc distance in seconds
    	 * @return
    	 */
    	public long getDistanceInSecs() {
    		return this.distanceInSecs;
    	}
    	
    	/**
    	 * Human readable distance e.g. 5km
    	 * @return
    	 */
    	public String getDistanceText() {
    		return this.distanceText;
    	}

    	/**
    	 * Human readable time e.g. 4 mins
    	 * @return
    	 */
    	public String getTimeText() {
    		return this.timeText;
    	}
     	
    	/**
    	 * Retrieve query status, "OK" on success.
    	 * @return
    	 */
    	public String getQueryStatus() {
    		return this.queryStatus;
    	}

    	/**
    	 * Retrieve element status, "OK" on success.
    	 * @return
    	 */
    	public String getElementStatus() {
    		return this.elementStatus;
    	}
        
    	/**
    	 * Returns this parser's xpath node
    	 * @return
    	 */
    	public Node getXpathRepresentation() {
    		return this.root;
    	}
    }
    
    /**
     * Manual check that needs network access. It prints the service result next to the local
     * haversine estimate for the same two points.
     */
    public static void main(String[] args) {
		LocationUtils.XMLParser parser = new LocationUtils.XMLParser( LocationUtils.getDistanceMatrix(LocationUtils.formatInput("41.88947330638875 12.503986358642578"), 
				LocationUtils.formatInput("41.89275783984439 12.474203109741211"), "walking") );
		System.out.println("Geo LOC orign: "+parser.getOriginName());
		System.out.println("Geo LOC dest: "+parser.getDestinationName());
		System.out.println("distance in secs: "+parser.getDistanceInSecs());
		System.out.println("distance in scheduler units: "+secsToSPUnits(parser.getDistanceInSecs()));
		System.out.println("distance in meters: "+parser.getDistanceInMeters());
		System.out.println("Geo distance between these two points in meters (without calling google): "+LocationUtils.geoDistanceInMeters(41.88947330638875 , 12.503986358642578, 
				41.89275783984439, 12.474203109741211));
    }
    
}
