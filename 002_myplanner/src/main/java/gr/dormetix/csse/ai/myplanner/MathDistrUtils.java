package gr.dormetix.csse.ai.myplanner;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Set of util functions that produce math distributions
 *
 */
public final class MathDistrUtils {

	private MathDistrUtils(){}
	
	/**
	 * Hour of the day at which the non-afternoon distributions start.
	 */
	private static final int NON_AFTERNOON_START_IND = 19;
	
	//Hour of the day at which the other distributions start
	private static final int START_IND = 7;
			
	/**
	 * Parses the date to an array of two elements, the first belongs
	 * to [0,..23] indicating the hour while the second indicates the 
	 * minutes with the constraint to create a round up to the next
	 * half hour.
	 * @param date
	 * @return
	 */
	public static int[] parseDate(Date date, TimeZone tz){
		// Minutes 1–29 round up to :30, and 31–59 round up to the next hour. :00 and :30 stay
		// unchanged, and seconds are ignored. Example: 14:45 gives [15, 0], and 23:45 gives [0,
		// 0]. The minute returned is therefore always 0 or 30.
		int[] hourAndMinute = new int[2];
		Calendar cal = Calendar.getInstance(tz, Locale.ENGLISH);
		cal.setTime(date);
		//Roundup the minutes if necessary
		if( cal.get(Calendar.MINUTE) > 30 ){
			//Within second chunk, round up to next hour
			cal.add(Calendar.MINUTE, 60-cal.get(Calendar.MINUTE));
		}else if( cal.get(Calendar.MINUTE) > 0 && cal.get(Calendar.MINUTE)<30 ){
			//Within first chunk, round up to half hour
			cal.add(Calendar.MINUTE, 30-cal.get(Calendar.MINUTE));
		}
		hourAndMinute[0] = cal.get(Calendar.HOUR_OF_DAY);
		hourAndMinute[1] = cal.get(Calendar.MINUTE);
		return hourAndMinute;
	}

	/**
	 * Creates a noun distribution shifted to start at the given time.
	 * @param length
	 * @param util
	 * @return
	 */
	public static double[] createNounDistr(int length, double util, int startHour, int startMin) {
		double[] nounDist = createNounDistr(length, util);
		return shiftVector(nounDist, startHour, startMin, START_IND);
	}
	
	/**
	 * Creates a noun distribution for non-afternoon tasks, shifted to start
	 * at the given time.
	 * @param length
	 * @param util
	 * @return
	 */
	public static double[] createNonNounDistr(int length, double util, int startHour, int startMin) {
		double[] nounDist = createNounDistr(length, util);
		return shiftVector(nounDist, startHour, startMin, NON_AFTERNOON_START_IND);
	}
	
	/**
	 * Counts half-hour slots from startIndex:00, wrapping after hour 23, until it reaches
	 * startHour:startMin. It then drops that many leading entries. Example: with startIndex 7, a
	 * start of 9:30 is slot 5, and a start of 6:30 is slot 47. startMin must be 0 or 30 and
	 * startHour 0–23, or the loop never ends. The slot count must not exceed vector.length.
	 */
	public static double[] shiftVector(double[] vector, int startHour, int startMin, int startIndex) {
		//Transform the user's date to an index position.
		int cnt = 0;
		int ind = 0;
		int i=startIndex, k;
		boolean found = false;
		do{
			for(k=0;k<60;k+=30){
				if( i ==startHour && k==startMin ){
					ind = cnt;
					found = true;
				}
				cnt++;
			}
			i++;
			if(i==24){
				//reset to 0
				i=0;
			}
		}while( !found );	
		//The following clean up, removes the first 0->ind positions of the vector
		//since the scheduler is set to process only from the now-starting time
		//(assumption: tasks run from current time and after, not from before)
		double shiftedDist[] = new double[ vector.length - ind ];
		System.arraycopy(vector, ind, shiftedDist, 0, shiftedDist.length);		
		return shiftedDist;
	}
	
	/**
	 * Creates a noun distribution, built from cos + sin, normalized
	 * and scaled by util.
	 * @param length
	 * @param util
	 * @return
	 */
	private static final double K      = 0.1308996938995747; 
	/**
	 * The values are shifted and scaled into [0,1] by normalize, then multiplied by util, so util
	 * is the peak.
	 */
	public static double[] createNounDistr(int length, double util) {
		double[] dist = new double[length];
		for(int i=0;i<dist.length;i++){
			dist[i] = StrictMath.cos(K*i) + StrictMath.sin(K*i);
		}
		normalize(dist);
		for(int i=0;i<dist.length;i++){
			dist[i] *= util;
		}
		return dist;
	}
	
	/**
	 * Creates a morning distribution shifted to start at the given time.
	 * @param length
	 * @param util
	 * @return
	 */
	public static double[] createMorningDist(int length, double util, int startHour, int startMin){
		double[] morningDist = createMorningDist(length, util);
		return shiftVector(morningDist, startHour, startMin, START_IND);
	}
		
	/**
	 * Creates an evening distribution shifted to start at the given time.
	 * @param length
	 * @param util
	 * @return
	 */
	public static double[] createEveningDist(int length, double util, int startHour, int startMin){
		double[] eveningDist = createEveningDist(length, util);
		return shiftVector(eveningDist, startHour, startMin, START_IND);
	}
	
	/**
	 * Creates a morning distribution, decreasing linearly from util to 0.
	 * @param length
	 * @param util
	 * @return
	 */
	public static double[] createMorningDist(int length, double util){
		double[] dist = new double[length];
		calcTempPrefVector(dist, length, 0, util, 0.0);
		return dist;
	}
	
	/**
	 * Creates an evening distribution, increasing linearly from 0 to util.
	 * @param length
	 * @param util
	 * @return
	 */
	public static double[] createEveningDist(int length, double util){
		double[] dist = new double[length];
		calcTempPrefVector(dist, length, 0, 0.0, util);
		return dist;
	}
	
	/**
	 * Every entry is shifted up by the absolute minimum, then divided by the new maximum. Only a
	 * negative minimum is brought to exactly 0. If every entry ends up 0, the division yields NaN.
	 * An empty vector is left unchanged.
	 */
	public static void normalize(double[] vector){
		double min=100000,max=0;
		for(int i=0;i<vector.length;i++){
			if( vector[i] < min )
				min = vector[i];
		}
		min = StrictMath.abs(min);
		//add to all positive equal to abs[min] to asure that there are no
		//negative [while keeping the functional shape]
		for(int i=0;i<vector.length;i++){
			vector[i] += min;
		}
		//normalize to max 1
		for(int i=0;i<vector.length;i++){
			if( vector[i] > max )
				max = vector[i];
		}
		for(int i=0;i<vector.length;i++){
			vector[i] /= max;
		}
	}
	
	
	/**
	 * Temporal preference vector, user design.
	 * @param vector
	 * @param length
	 * @param startind
	 * @param ulow
	 * @param uhigh
	 */
	public static void calcTempPrefVector(double[] vector, int length, int startind, double ulow, double uhigh){
		// Builds 48 half-hour steps rising linearly from ulow to uhigh, with a step of
		// (uhigh-ulow)/47. Entries from startind onward cycle through them. Entries before
		// startind are filled backward from the last step, so startind must not exceed 48. length
		// must not exceed vector.length.
		double[] v = new double[48];
		double diffu = (uhigh - ulow)/47;
		v[0] = ulow;
		int i;
		for(i=1;i<48;i++){
			v[i] = v[i-1] + diffu;
		}
		int k=0;
		for(i=startind;i<length;i++){
			vector[i] = v[k];
			k++;
			if(k==48){
				k=0;
			}
		}
		k=47;
		for(i=startind-1;i>=0;i--){
			vector[i] = v[k];
			k--;
		}
	}
}
