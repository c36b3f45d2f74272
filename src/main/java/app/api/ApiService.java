/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation at runtime. Each
 * method only returns a Call, and nothing is sent until the caller executes or enqueues it. Every
 * call except the five under /api/auth takes the Authorization header value from the caller, and
 * it is sent exactly as given. Requests with form fields are multipart, so each value must first
 * be wrapped in an OkHttp RequestBody. Every path begins with a slash, so Retrofit resolves it
 * against the host root of the base URL and drops any path segment the base URL has.
 */
package app.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rf.poputi.Data.Models.AgreementLinks;
import rf.poputi.Data.Models.Area;
import rf.poputi.Data.Models.BankCard;
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.CloudPayment3DS;
import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.Promocode;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.StartMessage;
import rf.poputi.Data.Models.Story;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;
import rf.poputi.Data.Models.TripWrapper;
import rf.poputi.Data.Models.User;
import rf.poputi.Data.Models.VerificationWrapper;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Sends phone and hash as two form-data parts and reads the reply as a raw SimpleResponse with
     * no declared payload type.
     */
    @POST("/api/auth/sms")
    @Multipart
    Call<SimpleResponse> sendSmsCode(@Part("phone") RequestBody phoneBody,
                                     @Part("hash") RequestBody hashBody);

    /**
     * Takes the same two parts as sendSmsCode and differs from it only in the path.
     */
    @POST("/api/auth/phone")
    @Multipart
    Call<SimpleResponse> sendPhoneCode (@Part("phone") RequestBody phoneBody,
                                     @Part("hash") RequestBody hashBody);

    /**
     * Sends the phone number together with the email, so the caller needs both values before
     * calling.
     */
    @POST("/api/auth/email")
    @Multipart
    Call<SimpleResponse> sendEmailCode(@Part("phone") RequestBody phoneBody,
                                       @Part("email") RequestBody emailBody,
                                       @Part("hash") RequestBody hashBody);

    /**
     * Unlike loginByCode it also sends email; both declare their payload as a String.
     */
    @POST("/api/auth/register")
    @Multipart
    Call<SimpleResponse<String>> registerUser(@Part("phone") RequestBody phoneBody,
                                       @Part("code") RequestBody codeBody,
                                       @Part("email") RequestBody emailBody);

    @POST("/api/auth/login")
    @Multipart
    Call<SimpleResponse<String>> loginByCode(@Part("phone") RequestBody phoneBody,
                                             @Part("code") RequestBody codeBody);

    /**
     * A DELETE with no body, whose only input is the Authorization header.
     */
    @DELETE("/api/fcm_token")
    Call<SimpleResponse> deleteFcmToken(@Header("Authorization") String token);

    @POST("/api/fcm_token")
    @Multipart
    Call<SimpleResponse> updateFcmToken(@Header("Authorization") String token,
                                        @Part("fcm_token") RequestBody tokenBody);

    /**
     * Besides Authorization it sends Mobile-Type and Mobile-Version headers. Retrofit leaves out
     * any header whose argument is null instead of sending the text null.
     */
    @GET ("/api/client")
    Call<SimpleResponse<User>> getClient(@Header("Mobile-Type") String mobileType,
                                         @Header("Mobile-Version") String mobileVersion,
                                         @Header("Authorization") String token);

    /**
     * The payload is declared as a List here but as an array in getMedia, getAreas and getCities.
     * The response converter builds whichever type is declared, so changing one changes what
     * callers receive.
     */
    @GET("/api/active")
    Call<SimpleResponse<List<Transport>>> getActiveTransports(@Header("Authorization") String token);

    @GET("/api/media")
    Call<SimpleResponse<Story[]>> getMedia(@Header("Authorization") String token);

    @GET("/api/start_message")
    Call<SimpleResponse<StartMessage>> getStartMessage(@Header("Authorization") String token);

    @Multipart
    @POST("/api/client")
    Call<SimpleResponse<User>> updateClientWithPart(@Header("Authorization") String token,
                                                    @PartMap HashMap<String, RequestBody> properties,
                                                    @Part MultipartBody.Part file);

    @Multipart
    @POST("/api/client")
    Call<SimpleResponse<User>> updateClient(@Header("Authorization") String token,
                                            @PartMap HashMap<String, RequestBody> properties);

    /**
     * No parameter describes a body, so Retrofit sends an empty POST body; acceptAgreements works
     * the same way.
     */
    @POST("/api/client/debt/charge")
    Call<SimpleResponse> chargeDebt(@Header("Authorization") String token);

    @Multipart
    @POST("/api/client/info")
    Call<SimpleResponse> updateClientInfo(@Header("Authorization") String token,
                                          @Part("info") RequestBody infoBody);

    @GET("/api/areas")
    Call<SimpleResponse<Area[]>> getAreas(@Header("Authorization") String token);

    /**
     * Each element of files is added as its own part after type_id and city_id, so an empty list
     * sends only those two fields.
     */
    @Multipart
    @POST("/api/verifications")
    Call<SimpleResponse> sendVerification(@Header("Authorization") String token,
                                                 @Part("type_id") RequestBody typeIdBody,
                                                 @Part("city_id") RequestBody cityIdBody,
                                                 @Part ArrayList<MultipartBody.Part> files);

    @GET("/api/verifications")
    Call<SimpleResponse<VerificationWrapper>> getVerifications(@Header("Authorization") String token);

    @GET("/api/cities")
    Call<SimpleResponse<City[]>> getCities(@Header("Authorization") String token);

    @GET("/api/agreements")
    Call<SimpleResponse<AgreementLinks>> getAgreements(@Header("Authorization") String token);

    @POST("/api/agreements")
    Call<SimpleResponse> acceptAgreements(@Header("Authorization") String token);

    /**
     * Both ints become query parameters, so page 2 with favorite 1 requests
     * /api/history?page=2&favorite=1.
     */
    @GET("/api/history")
    Call<SimpleResponse<TripWrapper>> getHistory(@Header("Authorization") String token,
                                                 @Query("page") int page, @Query("favorite") int favorite);

    /**
     * rateTrip and setTripFavorite post to the same path. This one adds rating and business, while
     * the other sends only trip_id and favorite.
     */
    @Multipart
    @POST("/api/trip/estimate")
    Call<SimpleResponse> rateTrip(@Header("Authorization") String token,
                                  @Part("trip_id") RequestBody tripIdBody,
                                  @Part("rating") RequestBody ratingBody,
                                  @Part("business") RequestBody businessBody,
                                  @Part("favorite") RequestBody favoriteBody);

    @Multipart
    @POST("/api/trip/estimate")
    Call<SimpleResponse> setTripFavorite(@Header("Authorization") String token,
                                         @Part("trip_id") RequestBody tripIdBody,
                                         @Part("favorite") RequestBody favoriteBody);

    @GET("/api/cards")
    Call<SimpleResponse<List<BankCard>>> getCards(@Header("Authorization") String token);

    /**
     * Unlike the other card calls here, it returns a typed payload instead of a raw
     * SimpleResponse.
     */
    @Multipart
    @POST("/api/cards")
    Call<SimpleResponse<CloudPayment3DS>> addCard(@Header("Authorization") String token,
                                                  @Part("token") RequestBody tokenBody);

    @Multipart
    @POST("/api/cards/3ds")
    Call<SimpleResponse> confirm3ds(@Header("Authorization") String token,
                                    @Part("md") RequestBody mdBody,
                                    @Part("pares") RequestBody paresBody);

    /**
     * activateCard and deleteCard take the same card_id part and differ only in path.
     */
    @Multipart
    @POST("/api/cards/active")
    Call<SimpleResponse> activateCard(@Header("Authorization") String token,
                                      @Part("card_id") RequestBody idBody);

    @Multipart
    @POST("/api/cards/delete")
    Call<SimpleResponse> deleteCard(@Header("Authorization") String token,
                                    @Part("card_id") RequestBody idBody);

    @GET("/api/promo")
    Call<SimpleResponse<List<Promocode>>> getPromocodes(@Header("Authorization") String token);

    @Multipart
    @POST("/api/promo")
    Call<SimpleResponse<Promocode>> applyPromocode(@Header("Authorization") String token,
                                   @Part("code") RequestBody codeBody);

    @GET("/api/parkings")
    Call<SimpleResponse<List<Parking>>> getParkings(@Header("Authorization") String token);

    /**
     * The serial replaces {serial_number} and is URL-encoded. A null serial makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @GET("/api/transport/{serial_number}/parking")
    Call<SimpleResponse<Parking>> getTransportParking(@Path("serial_number") String serial,
                                                      @Header("Authorization") String token);

    /**
     * The long id is written in decimal, so id 42 requests /api/parkings/42.
     */
    @GET("/api/parkings/{parking_id}")
    Call<SimpleResponse<Parking>> getParking(@Path("parking_id") long id,
                                                      @Header("Authorization") String token);

    @GET("/api/transport/{serial_number}")
    Call<SimpleResponse<Transport>> getTransport(@Path("serial_number") String serial,
                                                 @Header("Authorization") String token);

    @GET("/api/messages")
    Call<SimpleResponse<List<Message>>> getMessages(@Header("Authorization") String token);

    /**
     * sendMessage and sendMessageWithPart both post to /api/messages; the second adds a file part
     * after text.
     */
    @Multipart
    @POST("/api/messages")
    Call<SimpleResponse<Message>> sendMessage(@Header("Authorization") String token,
                                              @Part("text") RequestBody textBody);

    @Multipart
    @POST("/api/messages")
    Call<SimpleResponse<Message>> sendMessageWithPart(@Header("Authorization") String token,
                                              @Part("text") RequestBody textBody,
                                              @Part MultipartBody.Part file);

    /**
     * startBooking and startTrip send serial_num and tariff_id under the same part names.
     */
    @Multipart
    @POST("/api/booking/start")
    Call<SimpleResponse<Booking>> startBooking(@Header("Authorization") String token,
                                               @Part("serial_num") RequestBody serialBody,
                                               @Part("tariff_id") RequestBody tariffBody);

    @Multipart
    @POST("/api/booking/beep")
    Call<SimpleResponse> beepBooking(@Header("Authorization") String token,
                                     @Part("booking_id") RequestBody idBody);

    /**
     * Takes only the booking_id; beepBooking sends the same single part to a different path.
     */
    @Multipart
    @POST("/api/booking/end")
    Call<SimpleResponse<Booking>> endBooking(@Header("Authorization") String token,
                                             @Part("booking_id") RequestBody idBody);

    @Multipart
    @POST("/api/referral_code")
    Call<SimpleResponse> redeemReferralCode(@Header("Authorization") String token,
                                            @Part("code") RequestBody codeBody);

    /**
     * The fixed parts go first, then one part per map entry. Retrofit adds parts instead of
     * replacing them, so a map key such as tariff_id would send that field twice.
     */
    @Multipart
    @POST("/api/trip/start")
    Call<SimpleResponse<Trip>> startTrip(@Header("Authorization") String token,
                                         @Part("serial_num") RequestBody serialBody,
                                         @Part("tariff_id") RequestBody tariffBody,
                                         @PartMap HashMap<String, RequestBody> properties);

    @Multipart
    @POST("/api/trip/end")
    Call<SimpleResponse<Trip>> endTrip(@Header("Authorization") String token,
                                       @Part("trip_id") RequestBody tripIdBody,
                                         @Part("latitude") RequestBody latitudeBody,
                                         @Part("longitude") RequestBody longitudeBody);

    /**
     * Same fields and path as endTrip, with a file part added last.
     */
    @Multipart
    @POST("/api/trip/end")
    Call<SimpleResponse<Trip>> endTripWithPart(@Header("Authorization") String token,
                                               @Part("trip_id") RequestBody tripIdBody,
                                               @Part("latitude") RequestBody latitudeBody,
                                               @Part("longitude") RequestBody longitudeBody,
                                               @Part MultipartBody.Part file);

    @Multipart
    @POST("/api/trip/unlock")
    Call<SimpleResponse> unlockTrip(@Header("Authorization") String token,
                                    @Part("trip_id") RequestBody tripIdBody);

    /**
     * startWaiting and endWaiting both take only trip_id and both return a Trip payload.
     */
    @Multipart
    @POST("/api/waiting/start")
    Call<SimpleResponse<Trip>> startWaiting(@Header("Authorization") String token,
                                            @Part("trip_id") RequestBody tripIdBody);

    @Multipart
    @POST("/api/waiting/end")
    Call<SimpleResponse<Trip>> endWaiting(@Header("Authorization") String token,
                                          @Part("trip_id") RequestBody tripIdBody);

    /**
     * Unlike the other trip calls it sends no trip_id, only station_num and rack_id.
     */
    @Multipart
    @POST("/api/trip/station")
    Call<SimpleResponse<Trip>> setTripStation(@Header("Authorization") String token,
                                              @Part("station_num") RequestBody stationBody,
                                              @Part("rack_id") RequestBody idBody);
}
