/*
 * Declares the server's prayer and user endpoints as a Retrofit interface. Each method returns
 * void and takes a Callback, so the request runs asynchronously and its outcome arrives through
 * that callback. Every endpoint sends and accepts JSON. All except createUser pass the caller's
 * access key in the AppAuthentication header.
 */
package br.com.velmerel.promisebox.rest;

import br.com.velmerel.promisebox.rest.model.CustomBody;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.rest.model.User;
import br.com.velmerel.promisebox.rest.model.UserPrays;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface PromiseBoxAPI {
	
	/**Prayer APIs**/
	
	//GET /prayers
	@GET("/prayers/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void myPrayers(@Header("AppAuthentication") String accessKey, Callback<List<Prayer>> prayers);

	//POST /prayers
	@POST("/prayers/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void createPrayer(@Header("AppAuthentication") String accessKey, @Body Prayer prayer, Callback<Prayer> response);
	
	//PUT /prayers/:id
	@PUT("/prayers/{id}/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void updatePrayer(@Path("id") int id, @Header("AppAuthentication") String accessKey, @Body Prayer prayer, Callback<Prayer> response);
	
	//DELETE /prayers/:id
	@DELETE("/prayers/{id}/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void destroyPrayer(@Path("id") int id, @Header("AppAuthentication") String accessKey, Callback<Prayer> nothing);
	
	//POST /prayers/list
	@POST("/prayers/list/")	
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void allPrayers(@Header("AppAuthentication") String accessKey, @Body CustomBody date, Callback<List<Prayer>> response);

	//POST /prayers/answered
	@POST("/prayers/answered/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void answeredPrayers(@Header("AppAuthentication") String accessKey, @Body CustomBody date, Callback<List<Prayer>> response);
	
	//GET /prayers/:id/praying_for/
	@GET("/prayers/{id}/praying_for/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void addPrayingFor(@Path("id") int id, @Header("AppAuthentication") String accessKey, Callback<Prayer> prayer);

	//DELETE /prayers/:id/praying_for/
	@DELETE("/prayers/{id}/praying_for/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void removePrayingFor(@Path("id") int id, @Header("AppAuthentication") String accessKey, Callback<Prayer> prayer);
	
	
	/**User APIs**/
	
	//GET /users
	@GET("/users/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void getUser(@Header("AppAuthentication") String accessKey, Callback<User> response);

	//POST /users
	@POST("/users/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void createUser(@Body User user, Callback<User> response);

	//PUT /users
	@PUT("/users/")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void updateUser(@Header("AppAuthentication") String accessKey, @Body User user, Callback<User> response);

	//GET /users/praying_for
	@GET("/users/praying_for")
	@Headers({"Accept: application/json","Content-type: application/json"})
	public void getUserPrayers(@Header("AppAuthentication") String accessKey, Callback<UserPrays> response);

}
