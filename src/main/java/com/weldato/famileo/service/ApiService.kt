package com.weldato.famileo.service

import android.os.Build
import app.model.Account
import app.model.Attachment
import app.model.Transfer
import app.navigation.DeviceInfo
import app.payment.PaymentInfo
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The api service interface. This interface contain all the api endpoint used by this application.
 */
interface ApiService {

    /**
     * Get the user information from the server.
     *
     * @param username the username.
     * @return the response single with the user data.
     */
    @GET("user/info")
    fun getUserInfo(@Query("username") username: String?) : Single<UserInfo>

    /**
     * Same endpoint as getUserInfo. Retrofit leaves out null header and query values, so the user
     * can be picked by username, by id, or by neither, and the reply is read as Account.
     */
    @GET("user/info")
    fun fetchUser(
        @Header("x-wsse") authorization: String? = null,
        @Query("username") username: String? = null,
        @Query("user_id") userId: Long? = null
    ) : Single<Account>

    /**
     * Register the device.
     *
     * @param body the device registration data.
     * @return the response single with the registration data.
     */
    @PUT("register/device")
    fun registerDevice(@Body body: HashMap<String, String>): Single<RegisterDeviceResponse>

    /**
     * Counterpart of registerDevice; the map is sent as a JSON body through Gson, with whatever
     * keys the caller puts in it.
     */
    @PUT("unregister/device")
    fun unregisterDevice(@Body body: HashMap<String, String?>): Single<CommonResponse>

    /**
     * Check if the username is available.
     *
     * @param username the username to check.
     * @return the response single with the code value.
     */
    @GET("users/{username}/check")
    fun checkUsername(@Path("username") username: String?) : Single<CommonResponse>

    /**
     * Create a new account.
     *
     * @param email the account email.
     * @param password the account password.
     * @param name the account name.
     * @param firstname the account firstname.
     * @param birthday the account birthday.
     * @param code the family code.
     * @return the response single with the account information data.
     */
    @Multipart
    @POST("user/add")
    fun createUser(@Part("email") email: RequestBody,
                   @Part("password") password: RequestBody,
                   @Part("firstname") firstname: RequestBody,
                   @Part("lastname") name: RequestBody,
                   @Part("birthday") birthday: RequestBody,
                   @Part("country") country: RequestBody,
                   @Part("locale") locale: RequestBody,
                   @Part file: MultipartBody.Part?,
                   @Part("family_code") code: RequestBody,
                   @Part("relationship") relationship: RequestBody,
                   @Part("join_family") joinFamily: Boolean = true,
                   @Part("is_male") isMale: Boolean? = null) : Single<ResponseSignUp>

    /**
     * A null channelCountry makes Retrofit throw IllegalArgumentException before any request is
     * sent, since path values must not be null.
     */
    @GET("misc/{channelCountry}")
    fun getMiscInfo(@Path("channelCountry") channelCountry: String?) : Single<ParamsResponse>

    /**
     * Update the user account.
     *
     * @param firstname the account firstname.
     * @param name the account name.
     * @param birthday the account birthday.
     * @param email the account email.
     * @param oldPassword the account current password.
     * @param password the account new password.
     * @return the response single with the account information data.
     */
    @Multipart
    @POST("/api/users/updates")
    fun updateUser(@Part("firstname") firstname: RequestBody,
                   @Part("lastname") name: RequestBody,
                   @Part("birthday") birthday: RequestBody,
                   @Part file: MultipartBody.Part?,
                   @Part("is_male") isMale: Int?,
                   @Part("email") email: RequestBody,
                   @Part("old_password") oldPassword: RequestBody,
                   @Part("password") password: RequestBody,
                   @Part("country") country: RequestBody) : Single<UserResponse>

    /**
     * Delete the authenticated user account.
     *
     * @return the response single with the code value.
     */
    @DELETE("my/account")
    fun deleteAccount() : Single<CommonResponse>

    /**
     * Add children to the authenticated user.
     *
     * @param firstname the children firstname.
     * @param name the children name.
     * @param birthday the children birthday.
     * @param file the children file for the request (file or filename response).
     * @return the response single with the code value.
     */
    @Multipart
    @POST("users/children")
    fun addChild(@Part("firstname") firstname: RequestBody,
                 @Part("lastname") name: RequestBody,
                 @Part("birthday") birthday: RequestBody,
                 @Part("is_male") isMale: Int?,
                 @Part file: MultipartBody.Part?,
                 @Part("force") force: Int?) : Single<CommonResponse>

    /**
     * Update a specific child of the authenticated user.
     *
     * @param childId the id of the child to update.
     * @param firstname the children firstname.
     * @param name the children name.
     * @param birthday the children birthday.
     * @param isMale the input that indicate if the child is male or female.
     * @param file the children file for the request (file or filename response).
     * @return the response single with the code value.
     */
    @Multipart
    @POST("children/{childId}")
    fun updateChild(@Path("childId") childId: Long,
                    @Part("firstname") firstname: RequestBody,
                    @Part("lastname") name: RequestBody,
                    @Part("birthday") birthday: RequestBody,
                    @Part("is_male") isMale: Int?,
                    @Part file: MultipartBody.Part?) : Single<CommonResponse>

    /**
     * Delete a specific child of the authenticated user.
     *
     * @param childId the id of the child to delete.
     * @return the response single with the code value.
     */
    @DELETE("children/{childId}")
    fun deleteChild(@Path("childId") childId: Long) : Single<CommonResponse>

    /**
     * Get the email text to invite an existing family member to join the family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the email data.
     */
    @GET("invitations/{padId}/text/email")
    fun getInvitationEmailText(@Path("padId") padId: Long) : Single<InvitationResponse>

    /**
     * Get the affiliate email text for the family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the email data.
     */
    @GET("invitations/{padId}/affiliate/text/email")
    fun getAffiliateEmailText(@Path("padId") padId: Long) : Single<InvitationResponse>

    /**
     * Get the affiliate sms text for the family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the sms data.
     */
    @GET("invitations/{padId}/affiliate/text/sms")
    fun getAffiliateSmsText(@Path("padId") padId: Long) : Single<InvitationResponse>

    /**
     * Get the affiliation info of the pad identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the affiliation data.
     */
    @GET("affiliations/pads/{padId}/info")
    fun getPadAffiliation(@Path("padId") padId: Long) : Single<SponsorshipResponse>

    /**
     * Get the affiliation info text.
     *
     * @return the response single with the affiliation info data.
     */
    @GET("affiliations/text/info")
    fun getAffiliationInfo() : Single<HelpSponsorshipResponse>

    /**
     * Get the emails of the authenticated user family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the emails data.
     */
    @GET("/api/families/{padId}/member/email")
    fun getMemberEmail(@Path("padId") padId: Long) : Single<EmailsResponse>

    /**
     * Get the family relationship types.
     *
     * @return the response single with the relationships data.
     */
    @GET("family/relationships")
    fun getRelationships() : Single<RelationshipResponse>

    /**
     * Members of the family identified with the padId, returned in one response with no paging.
     */
    @GET("families/{padId}/members")
    fun getFamilyMembers(@Path("padId") padId: Long) : Single<FamilyMembersResponse>

    /**
     * Get family wall posts associated to authenticated user family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @param timestamp the date of the last news.
     * @param isReverse the reverse flag.
     * @param maxResult the max number of posts to get.
     * @return the response single with the most recent posts of the family wall.
     */
    @GET("families/{padId}/posts")
    fun fetchPosts(@Path("padId") padId: Long,
                   @Query("user_id") userId: Long? = null,
                   @Query("timestamp") timestamp: String? = null,
                   @Query("is_reverse") isReverse: String? = null,
                   @Query("maxResult") maxResult: Int = 10) : Single<FamilyWallResponse>

    /**
     * Get family wall posts update info associated to authenticated user family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @param lastDateRefresh the date of the last refresh.
     * @return the response single with the update info.
     */
    @GET("families/{padId}/posts/update/info")
    fun getPostsUpdateInfo(@Path("padId") padId: Long,
                           @Query("last_date_refresh") lastDateRefresh: String?) : Single<FamilyWallUpdateInfoResponse>

    /**
     * Get the structure family wall posts associated to the pad identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the most recent posts of the structure family wall.
     */
    @GET("structures/{padId}/wall")
    fun getStructureWall(@Path("padId") padId: Long,
                         @Query("timestamp") timestamp: String) : Single<StructureWallResponse>

    /**
     * Create a new post for the family wall associated to the authenticated user family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @param content the post text content.
     * @param file the post file to post.
     * @param isPrivate the flag that indicate if the post is private or not.
     * @param publishedAt the post published date.
     * @param duplicates a map of the post content to post on different family walls.
     * @return the response single with the new post data.
     */
    @Multipart
    @POST("families/{padId}/posts")
    fun createPost(@Path("padId") padId: Long,
                   @Part("text") content: RequestBody,
                   @Part file: MultipartBody.Part?,
                   @Part("is_private") isPrivate: Int,
                   @Part("published_at") publishedAt: RequestBody?,
                   @PartMap duplicates: Map<String, @JvmSuppressWildcards List<DuplicateOption>>) : Single<PostCreateResponse>

    /**
     * Update a specific post for the family wall associated to the authenticated user family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @param id the id of the post to update.
     * @param content the post text content.
     * @param file the post file to post.
     * @param isPrivate the flag that indicate if the post is private or not.
     * @param publishedAt the post published date.
     * @param removeFile the flag that indicate if the post file is removed or not.
     * @return the response single with the new post data.
     */
    @Multipart
    @POST("families/{padId}/posts/{id}")
    fun updatePost(@Path("padId") padId: Long,
                   @Path("id") id: Long,
                   @Part("text") content: RequestBody,
                   @Part file: MultipartBody.Part?,
                   @Part("is_private") isPrivate: Int,
                   @Part("published_at") publishedAt: RequestBody?,
                   @Part("remove_file") removeFile: Boolean?) : Single<PostUpdateResponse>

    /**
     * Delete a specific post for the family wall associated to the authenticated user family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @param id the id of the post to delete.
     * @return the response single with the code value.
     */
    @DELETE("families/{padId}/posts/{id}")
    fun deletePost(@Path("padId") padId: Long, @Path("id") id: Long) : Single<CommonResponse>

    /**
     * Leave the family identified with the [padId].
     *
     * @param padId the id of the pad.
     * @return the response single with the code value.
     */
    @DELETE("quits/{padId}/family")
    fun quitFamily(@Path("padId") padId: Long) : Single<CommonResponse>

    /**
     * Create a new account for the pad managed by the authenticated user.
     *
     * @param padId the id of the pad.
     * @param name the pad name.
     * @param firstname the pad firstname.
     * @param birthday the pad birthday.
     * @param address the pad address.
     * @param block the pad block.
     * @param room the pad room.
     * @param postal the pad postal code.
     * @param city the pad city.
     * @param namesday the pad namesday.
     * @param locale the pad language locale.
     * @param relationship the pad manager relationship type with the pad.
     * @return the response single with the pad data.
     */
    @Multipart
    @POST("pads/{padId}/manages")
    fun createPadManager(@Path("padId") padId: Long,
                         @Part file: MultipartBody.Part?,
                         @Part("pad_firstname") firstname: RequestBody,
                         @Part("pad_lastname") name: RequestBody,
                         @Part("birthday") birthday: RequestBody,
                         @Part("structure_name") address: RequestBody?,
                         @Part("structure_short_address") block: RequestBody?,
                         @Part("structure_additional_address") room: RequestBody?,
                         @Part("structure_zipcode") postal: RequestBody?,
                         @Part("structure_city") city: RequestBody?,
                         @Part("structure_country") country: RequestBody?,
                         @Part("name_day") namesday: RequestBody?,
                         @Part("locale") locale: RequestBody?,
                         @Part("relationship") relationship: RequestBody) : Single<PadResponse>


    /**
     * Retrofit leaves out a null part, so the file is the only content this request can carry.
     */
    @Multipart
    @POST("pads/{padId}/images")
    fun uploadPadImages(@Path("padId") padId: Long, @Part file: MultipartBody.Part?) : Single<PadResponse>

    /**
     * A null file or namesday is left out of the request; relationship is always sent.
     */
    @Multipart
    @POST("pads/{padId}")
    fun updatePad(@Path("padId") padId: Long,
                  @Part file: MultipartBody.Part?,
                  @Part("name_day") namesday: RequestBody?,
                  @Part("relationship") relationship: RequestBody) : Single<PadResponse>

    /**
     * Get the badges list associated with the authenticated user pad identified by the [padId]
     *
     * @param padId the pad id.
     * @return the response single with the badges list.
     */
    @GET("families/{padId}/badges")
    fun getFamilyBadges(@Path("padId") padId: Long) : Single<BadgesResponse>

    /**
     * Get the badges list associated with the authenticated user pad
     *
     * @return the response single with the badges list.
     */
    @GET("families/badges")
    fun getBadges() : Single<BadgesResponse>

    /**
     * Credit the moneybox of the pad identified with the [padId].
     *
     * @param padId the pad id.
     * @param additionalAmount the amount to credit.
     * @param paymentInfo a map containing the payer payment information.
     * @return the response single with the kitty data.
     */
    @Multipart
    @POST("subscription/pad/{padId}/credit-moneybox")
    fun creditMoneybox(@Path("padId") padId: Long,
                       @Part("amount") additionalAmount: Int,
                       @PartMap paymentInfo: Map<String, @JvmSuppressWildcards PaymentInfo>) : Single<PaymentKittyResponse>


    /**
     * Values are typed Any, so Gson keeps each one's JSON type: numbers, booleans and strings are
     * sent as such.
     */
    @PUT("join/family")
    fun joinFamily(@Body body: HashMap<String, Any>): Single<PadResponse>

    /**
     * Paged by offset and limit, both always sent; the reply is a bare JSON array of Transfer.
     */
    @GET("subscription/pad/{padId}/moneybox/payments")
    fun getMoneyboxPayments(@Path("padId") padId: Long,
                            @Query("offset") offset: Int,
                            @Query("limit") limit: Int) : Single<List<Transfer>>

    /**
     * Sent as a GET with no body and no parameters.
     */
    @GET("logout")
    fun logout() : Single<CommonResponse>

    /**
     * Events of the family identified with the padId.
     */
    @GET("families/{padId}/events")
    fun getFamilyEvents(@Path("padId") padId: Long) : Single<EventsResponse>

    /**
     * Takes no pad id; the pads are those of the user the request is sent for.
     */
    @GET("user/pad")
    fun getUserPad() : Single<PadsResponse>

    /**
     * The reply is a bare JSON array, not wrapped in a response object.
     */
    @GET("reasons")
    fun getCancelReasons() : Single<List<ContactUsReasonResponse>>

    /**
     * Cancel the current subscription for the family with the owner family identified by the [padId].
     *
     * @param padId the owner family id.
     * @param cancelReason the cancel reason id.
     * @param cancelComment the cancel comment filled by the manager asking for the cancel subscription.
     * @return the response single with the information data.
     */
    @Multipart
    @POST("subscription/pad/{padId}/cancel")
    fun cancelSubscription(@Path("padId") padId: Long,
                           @Part("cancel_reason") cancelReason: Int,
                           @Part("cancel_comment") cancelComment: RequestBody?) : Single<CommonResponse>

    /**
     * A separate list from getCancelReasons, also read from a bare JSON array.
     */
    @GET("subscription/canceled/causes")
    fun getCancelCauses() : Single<List<TerminationReasonResponse>>

    /**
     * Retry the payment identified with the [paymentId].
     *
     * @param paymentId the payment id.
     * @param paymentInfo a map containing the payer payment information.
     * @return the response single with the code value.
     */
    @Multipart
    @POST("payments/{id}/retry")
    fun retryPayment(@Path("id") paymentId: Int,
                     @PartMap paymentInfo: Map<String, @JvmSuppressWildcards PaymentInfo>) : Single<CommonResponse>

    /**
     * Ask for a password reset.
     *
     * @param username the username.
     * @return the response single with the code value.
     */
    @GET("reset/password")
    fun resetPassword(@Query("username") username: String?) : Single<CommonResponse>

    /**
     * Non-RequestBody parts go through the Gson converter, so a member id of 5 is sent as the JSON
     * text "5". Completable ignores the body and only reports success or an error.
     */
    @Multipart
    @POST("subscription/pad/{padId}/change-manager")
    fun changeManager(
        @Path("padId") padId: Long,
        @Part("family_member_id") family_member_id: Long
    ) : Completable

    @Multipart
    @POST("user/change-bank-details")
    fun changeBankDetails(@Part("padId") padId: Long,
                          @PartMap paymentInfo: Map<String, @JvmSuppressWildcards PaymentInfo>) : Single<CommonResponse>

    /**
     * The reply is a bare JSON array of LocaleResponse.
     */
    @GET("intl/locales")
    fun getLocales() : Single<List<LocaleResponse>>

    /**
     * The default of 2 is applied on Kotlin call sites; a caller passing another count overrides
     * it.
     */
    @GET("formulas")
    fun fetchFormulas(
        @Query("country") country: String,
        @Query("nbDateGazettes") numberDateGazettes: Int = 2) : Single<List<FormulaResponse>>

    /**
     * Change the subscription formula of the pad identified with the [padId].
     *
     * @param padId the owner family id.
     * @param formulaId the new formula ID
     * @param sendDayId the send day.
     * @return the response single with the code value.
     */
    @Multipart
    @POST("subscription/pad/{padId}/change-formula")
    fun setFormula(@Path("padId") padId: Long,
                   @Part("formulaId") formulaId: Long,
                   @Part("sendAt") sendDayId: RequestBody? = null) : Single<CommonResponse>

    /**
     * Gazettes of the pad identified with the padId, returned in one response.
     */
    @GET("gazettes/{padId}")
    fun getGazettes(@Path("padId") padId: Long) : Single<GazetteResponse>

    /**
     * The reply is a bare JSON array read as Attachment models.
     */
    @GET("shops/{padId}")
    fun getShops(@Path("padId") padId: Long) : Single<List<Attachment>>

    /**
     * A null timestamp is left out of the query; type is always sent.
     */
    @GET("galleries/{padId}")
    fun fetchPhotos(@Path("padId") padId: Long,
                    @Query("type") mediaType: String,
                    @Query("timestamp") mediaDate: String? = null) : Single<GalleryResponse>

    /**
     * Read untyped, so Gson turns nested objects into maps and every number into a Double.
     */
    @GET("faqs")
    fun getFaqs() : Single<Map<String, Any>>

    /**
     * The defaults are worked out again on each Kotlin call, e.g. SDK_INT 33 gives "33"; passing
     * null leaves that part out.
     */
    @Multipart
    @POST("contacts")
    fun contactUs(@Part("pad_id") padId: Long,
                  @Part("reason_id") reasonId: Int,
                  @Part("text") message: RequestBody,
                  @Part("os_version") androidVersion: RequestBody? = Build.VERSION.SDK_INT.toString().toPlainTextRequestBody(),
                  @Part("device_model") deviceName: RequestBody? = DeviceInfo.deviceName.toPlainTextRequestBody()) : Single<CommonResponse>
}
