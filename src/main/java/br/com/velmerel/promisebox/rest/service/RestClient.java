package br.com.velmerel.promisebox.rest.service;

import br.com.velmerel.promisebox.rest.PromiseBoxAPI;

import retrofit.RestAdapter;

/**
 * Builds the API over the endpoint named by the system property "promisebox.api".
 */
public class RestClient {

	public static PromiseBoxAPI getApi() {
		return new RestAdapter.Builder()
				.setEndpoint(System.getProperty("promisebox.api", "http://localhost:8080"))
				.build()
				.create(PromiseBoxAPI.class);
	}

}
