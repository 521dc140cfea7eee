/*
 * Declares the HTTP endpoints that Retrofit turns into Call objects. The two GET methods pass an
 * action, and for the feed a page number, as query parameters. A POST overload of getDataFeed
 * sends a JSON body to wapi.php and puts the page in the query string. Each remaining POST method
 * is form-encoded. It takes its full target URL at call time and a single field named anro, and it
 * differs from the others only in the model type that the reply is converted into.
 */
package galtezo.atedpho.tostatus.apiclass;

import okhttp3.ResponseBody;

import com.google.gson.JsonObject;

import galtezo.atedpho.tostatus.parseclass.AppModel;
import galtezo.atedpho.tostatus.parseclass.CrewModel;
import galtezo.atedpho.tostatus.parseclass.FormModel;
import galtezo.atedpho.tostatus.parseclass.LoginClass;
import galtezo.atedpho.tostatus.parseclass.ManyModel;
import galtezo.atedpho.tostatus.parseclass.NewsModel;
import galtezo.atedpho.tostatus.parseclass.PocketModel;
import galtezo.atedpho.tostatus.parseclass.RegisterClass;
import galtezo.atedpho.tostatus.parseclass.SplashModel;
import galtezo.atedpho.tostatus.parseclass.TapModel;
import galtezo.atedpho.tostatus.parseclass.TaskModel;
import galtezo.atedpho.tostatus.parseclass.ValueModel;
import galtezo.atedpho.tostatus.parseclass.ViewModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Restapi {

    @GET("whole_list.php?")
    Call<String> getAllList(@Query("action") String action);

    @GET("list.php?")
    Call<String> getDataFeed(@Query("action") String action, @Query("page") int pageNumber);

    /**
     * Overloads the GET getDataFeed by its parameter types. The Content-Type is fixed because the
     * body is a Gson JsonObject, which only works with a client that has a Gson converter, as the
     * fragments' clients do.
     */
    @Headers("Content-Type: application/json")
    @POST("wapi.php")
    Call<ResponseBody> getDataFeed(@Body JsonObject body, @Query("page") int pageNumber);


    @FormUrlEncoded
    @POST
    Call<TapModel> tickClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<CrewModel> teamClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<ValueModel> amountClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<NewsModel> newsClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<FormModel> journalClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<AppModel> downClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<ManyModel> extraClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<ViewModel> sightClass(@Url String url, @Field("anro") String string);

    /**
     * Same request shape as tickClass; only the reply type differs.
     */
    @FormUrlEncoded
    @POST
    Call<LoginClass> loginClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<RegisterClass> registerClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<SplashModel> splashClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<TaskModel> myWorkClass(@Url String url, @Field("anro") String string);

    @FormUrlEncoded
    @POST
    Call<PocketModel> walletClass(@Url String url, @Field("anro") String string);
}
