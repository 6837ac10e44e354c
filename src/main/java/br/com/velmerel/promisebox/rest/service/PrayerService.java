/*
 * Static entry points for prayer requests: each method passes its arguments unchanged to the
 * matching endpoint of the interface from RestClient.getApi(), returns at once, and leaves the
 * result to be delivered to the given callback.
 */
package br.com.velmerel.promisebox.rest.service;

import br.com.velmerel.promisebox.rest.model.CustomBody;
import br.com.velmerel.promisebox.rest.model.Prayer;

import java.util.List;

import retrofit.Callback;

public class PrayerService {

	public static void createPrayer(String accessKey, Prayer prayer, Callback<Prayer> response ){
		RestClient.getApi().createPrayer(accessKey, prayer, response);
	}
	
	/**
	 * updatePray and destroyPray reach the updatePrayer and destroyPrayer endpoints; the prayer id
	 * comes first and fills the {id} path segment.
	 */
	public static void updatePray(int prayId, String accessKey, Prayer prayer, Callback<Prayer> response){
		RestClient.getApi().updatePrayer(prayId, accessKey, prayer, response);
	}
	
	public static void destroyPray(int prayId, String accessKey, Callback<Prayer> nothing){
		RestClient.getApi().destroyPrayer(prayId, accessKey, nothing);
	}
	
	public static void myPrayers(String accessKey, Callback<List<Prayer>> prayers) {
		RestClient.getApi().myPrayers(accessKey, prayers);
	}
	
	public static void allPrayers(String accessKey, CustomBody date, Callback<List<Prayer>> prayers) {
		RestClient.getApi().allPrayers(accessKey, date, prayers);
	}

	public static void answeredPrayers(String accessKey, CustomBody date, Callback<List<Prayer>> prayers) {
		RestClient.getApi().answeredPrayers(accessKey, date, prayers);
	}
	
	public static void addPrayingFor(int prayId, String accessKey, Callback<Prayer> prayer){
		RestClient.getApi().addPrayingFor(prayId, accessKey, prayer);
	}
	
	public static void removePrayingFor(int prayId, String accessKey, Callback<Prayer> prayer){
		RestClient.getApi().removePrayingFor(prayId, accessKey, prayer);
	}
	
	
}
