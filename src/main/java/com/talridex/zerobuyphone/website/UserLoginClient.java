/*
 * Builds Retrofit 1 clients for the login, verification-code and contract-creation endpoints,
 * using the endpoint held in ApiClient.url, so ApiClient.init() needs to run first. Both factories
 * attach an interceptor that adds operator, business and city headers per request, and the token
 * variant also adds userAccessToken. They share the static userApi field: the no-argument method
 * returns whatever is cached there, and the token method always replaces it. As a result, once a
 * token client has been built, createInterface() hands back that token client.
 */
package com.talridex.zerobuyphone.website;

import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * UserLoginClient
 */
public class UserLoginClient {
    /**
     * Holds the last client built by either factory; it is null until the first call.
     */
    private static UserClientInterface userApi = null;

    /*
     * 得到用于验证用户信息的UserClient
     */
    public static UserClientInterface createInterface() {
        // Returns the cached client even if the token overload built it. Example:
        // createInterface("abc") followed by createInterface() yields a client that still sends
        // userAccessToken abc.
        if (userApi != null) {
            return userApi;
        }
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                // Header values are read per request, so configuration or city changes apply to a
                // client that is already built.
                requestFacade.addHeader("OperatorCode", Configuration.getInstance().readOperatorCode());
                requestFacade.addHeader("BizCode", Configuration.getInstance().readBizCode());
                requestFacade.addHeader("CityCode", ChooseCityActivity.cityCode);
            }
        };
        // ApiClient.url is read once, here. A null or outdated url at this moment stays with the
        // cached client until the token overload replaces it.
        userApi = new RestAdapter.Builder().setEndpoint(ApiClient.url)
                .setRequestInterceptor(interceptor).build()
                .create(UserClientInterface.class);

        return userApi;
    }

    /*
     * 得到带用户令牌的UserClient
     */
    public static UserClientInterface createInterface(
            final String userAccessToken) {
        // Unlike ApiClient's token overload, this method stores its result in the shared userApi
        // field.
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                requestFacade.addHeader("OperatorCode", Configuration.getInstance().readOperatorCode());
                requestFacade.addHeader("BizCode", Configuration.getInstance().readBizCode());
                // The token is fixed for the life of this client. Calling again with a new token
                // builds and caches a new client.
                requestFacade.addHeader("userAccessToken", userAccessToken);
                requestFacade.addHeader("CityCode", ChooseCityActivity.cityCode);
            }
        };
        // This assignment replaces any earlier client, including one built without a token.
        userApi = new RestAdapter.Builder().setEndpoint(ApiClient.url)
                .setRequestInterceptor(interceptor).build()
                .create(UserClientInterface.class);

        return userApi;
    }

    /**
     * Every method here is a form-encoded POST with an asynchronous Callback that receives the
     * body as Object. oldLogin and sendCode post to /authService paths without the /zerobuyphone
     * prefix that the other three use.
     */
    public interface UserClientInterface {

        /**
         * 新用户登录接口
         *
         * @param idCardNumber
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/authService/loginByIdcard")
        void newUserLogin(@Field("userName") String userName,
                          @Field("idCardNumber") String idCardNumber,
                          Callback<Object> callback);

        /**
         * 老用户登陆接口
         */
        @FormUrlEncoded
        @POST("/authService/checkVerificationCode")
        void oldLogin(@Field("phoneNumber") String phoneNumber,
                      @Field("code") String code, Callback<Object> callback);

        /**
         * 新卡用户登陆接口
         *
         * @param idCardNumber
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/bizService/phoneNumberApplication")
        void newCardLogin(@Field("phoneNumber") String phoneNumber,
                          @Field("edId") int edId, @Field("bpId") int bpId,
                          @Field("userName") String userName,
                          @Field("idCardNumber") String idCardNumber,
                          Callback<Object> callback);

        /**
         * 得到验证码
         *
         * @param phoneNumber
         */
        @FormUrlEncoded
        @POST("/authService/sendVerificationCode")
        void sendCode(@Field("phoneNumber") String phoneNumber,
                      Callback<Object> callback);

        /**
         * create single user contract
         *
         * @param id
         * @param edId
         * @param bpId
         * @param userName
         * @param number
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/users/{userId}/contracts")
        void createContracts(@Path("userId") String id,
                             @Field("edId") int edId, @Field("bpId") int bpId,
                             @Field("userName") String userName,
                             @Field("idCardNumber") String number,
                             Callback<Object> callback);

    }
}
