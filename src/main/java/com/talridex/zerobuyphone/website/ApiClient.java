/*
 * Builds Retrofit 1 REST clients for the zero-buy-phone service and declares the endpoints they
 * call. init() copies the configured endpoint into url, which both getApiClient overloads and
 * UserLoginClient hand to RestAdapter.Builder when they build a client. Each client attaches an
 * interceptor that adds operator, business and city headers to every request, and the token
 * overload also adds userAccessToken. The no-argument overload caches its client in mApiService,
 * while the token overload builds a new one on each call. Interface methods that end in a Callback
 * run asynchronously; methods that return a value block the calling thread until the response
 * arrives.
 */
package com.talridex.zerobuyphone.website;

import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;
import com.talridex.zerobuyphone.webdatatype.BankCards;
import com.talridex.zerobuyphone.webdatatype.BrandData;
import com.talridex.zerobuyphone.webdatatype.ContractProcessData;
import com.talridex.zerobuyphone.webdatatype.NewPhoneNumbers;
import com.talridex.zerobuyphone.webdatatype.NoticeData;
import com.talridex.zerobuyphone.webdatatype.PaymentDetailData;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailDataType;
import com.talridex.zerobuyphone.webdatatype.PhoneListDataType;
import com.talridex.zerobuyphone.webdatatype.ResourceUrl;
import com.talridex.zerobuyphone.webdatatype.Segment;

import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;
import retrofit.RestAdapter;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * ApiClient 是0元购机的网络客户端类
 */

public class ApiClient {
    /**
     * Base endpoint for adapters built here and in UserLoginClient. It is read only when an
     * adapter is built, so changing it later does not redirect a client that already exists, such
     * as the cached mApiService.
     */
    public static String url = null;
    /**
     * Shared client without a user token. Built lazily by getApiClient(); the token overload
     * leaves it alone.
     */
    private static ClientApiInterface mApiService = null;

    /*
     * 默认获取ApiClient
     */
    public static ClientApiInterface getApiClient() {
        // The adapter is built on the first call and reused afterwards. If that first call happens
        // before init(), the cached client keeps the endpoint it saw at that moment.
        if (null == mApiService) {
            // The interceptor runs once per request rather than once per build, so each header
            // value is looked up again every time a call is sent.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
				public void intercept(RequestFacade facade) {
                    // Operator code and biz code come from Configuration at send time, so
                    // configuration changes apply to the already cached client.
                    facade.addHeader("OperatorCode", Configuration.getInstance().readOperatorCode());
                    facade.addHeader("BizCode", Configuration.getInstance().readBizCode());
                    // The city header reads the static ChooseCityActivity.cityCode at send time,
                    // so choosing another city changes the header on later requests without
                    // rebuilding the client.
                    facade.addHeader("CityCode", ChooseCityActivity.cityCode);
                }
            };
            // The endpoint is bound here, using url as it stands now; the adapter then creates a
            // dynamic implementation of ClientApiInterface.
            mApiService = new RestAdapter.Builder().setEndpoint(url)
                    .setRequestInterceptor(requestInterceptor).build()
                    .create(ClientApiInterface.class);
        }
        return mApiService;
    }

    /*
     * 得到用于验证用户信息的ApiClient
     */
    public static ClientApiInterface getApiClient(final String userAccessToken) {
        // The token is captured by this anonymous interceptor as a final parameter, so every
        // request from the returned client carries the same token. A new token needs a new call.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade facade) {
                facade.addHeader("OperatorCode", Configuration.getInstance().readOperatorCode());
                facade.addHeader("BizCode", Configuration.getInstance().readBizCode());
                // The token goes out as a header named userAccessToken, alongside the same three
                // headers that the shared client sends.
                facade.addHeader("userAccessToken", userAccessToken);
                facade.addHeader("CityCode", ChooseCityActivity.cityCode);
            }
        };
        // Not kept as the shared client, so later getApiClient() calls send no user token.
        return new RestAdapter.Builder().setEndpoint(url)
                .setRequestInterceptor(requestInterceptor).build()
                .create(ClientApiInterface.class);
    }

    /**
     * Reads the REST endpoint from Configuration into url. Clients built before this call see url
     * as null.
     */
    public static void init() {
        url = Configuration.getInstance().readRestServiceEndpoint();
    }

    /**
     * ClientApiInterface
     */
    public interface ClientApiInterface {
        /**
         * 获取机型列表
         */
        @GET("/zerobuyphone/phoneModels")
        PhoneListDataType getPhoneListData(@Query("sortType") int sortType);

        /**
         * This overload narrows the list by brandId. Both list methods block until the response
         * arrives, which Android does not allow on the main thread.
         */
        @GET("/zerobuyphone/phoneModels")
        PhoneListDataType getPhoneListData(@Query("sortType") int sortType,
                                           @Query("brandId") int brandId);

        /**
         * 获取机型详情信息
         */
        @GET("/zerobuyphone/phoneModels/{modelId}")
        void getPhoneDetailData(@Path("modelId") String id,
                                DefaultRetrofitCallback<PhoneDetailDataType> callback);

        /**
         * 获取手机活动信息
         */
        @GET("/zerobuyphone/ads")
        Object getPhoneAdsData();

        /**
         * 获取手机品牌信息
         */
        @GET("/zerobuyphone/brands")
        List<BrandData> getPhoneBrandsData();

        /**
         * 获取城市列表接口
         */
        @GET("/zerobuyphone/cities")
        void getCityList(Callback<Object> callback);

        /**
         * 获取过期合同列表接口
         */
        @GET("/zerobuyphone/users/{userId}/contracts?scope=history")
        void getHistoryContract(@Path("userId") int userId,
                                DefaultRetrofitCallback<Object> callback);

        /**
         * 删除合同接口
         */
        @DELETE("/zerobuyphone/contracts/{contractId}")
        void deleteContract(@Path("contractId") int contractId,
                            Callback<Object> callback);

        /**
         * 获取单个用户合同列表接口
         */
        @GET("/zerobuyphone/users/{userId}/contracts?scope=current")
        void getContractInfo(@Path("userId") int userId,
                             Callback<Object> callback);

        /**
         * 获取单个用户合同列表接口
         */
        @GET("/zerobuyphone/users/{userId}/contracts?scope=current")
        Object getContractInfo(@Path("userId") int userId);

        /**
         * 获取用户合同所处的进度信息接口
         */
        @GET("/zerobuyphone/contracts/{contractId}/processes")
        void getContractProcesses(@Path("contractId") String id,
                                  DefaultRetrofitCallback<List<ContractProcessData>> callback);

        /**
         * 获取用户合同所处的进度信息接口
         */
        @GET("/zerobuyphone/contracts/{contractId}/processes")
        List<ContractProcessData> getContractProcesses(
                @Path("contractId") String id);

        /**
         * 得到客户经理接口
         */
        @GET("/zerobuyphone/users/{userId}/bizQualification")
        void getBizQualification(@Path("userId") String userId,
                                 @Query("userName") String userName, @Query("idCardNumber") String idCardNumber,
                                 Callback<Object> callback);
        /**
         * Form-encoded POST to the v2 applications path. scope goes in the query string, while
         * key, card data, phone number and sign go in the body exactly as passed. Nothing is
         * encrypted or signed here.
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/v2/contracts/{contractId}/applications")
        void applyUpdateBankCard(@Path("contractId") int contractId,
                                 @Query("scope") String scopeStr,
                                 @Field("key") String AESKey,
                                 @Field("bankCardNumber") String bankCardNumber,
                                 @Field("bankCardFrontPhoto") String bankCardFrontPhoto,
                                 @Field("cvn2") String cvn2,
                                 @Field("validDate") String validDate,
                                 @Field("phoneNumber") String phoneNumber,
                                 @Field("sign") String sign,
                                 Callback<Object> callback);
        /**
         * 上传图片
         */
        @Multipart
        @POST("/zerobuyphone/contracts/{contractId}/photos")
        void uploadImg(@Path("contractId") int id, @Query("type") int type,
                       @Part("photoFile") TypedFile file, Callback<Object> callback);

        /**
         * 获取公钥
         */
        @GET("/zerobuyphone/v2/rsaPublicKey")
        void getPublicKey(Callback<Object> callback);

        /**
         * 提交银行卡信息
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/contracts/{contractId}")
        void commitBankInfo(@Path("contractId") int id,
                            @Query("scope") String scope,
                            @Field("bankCardNumber") String cardNumber,
                            @Field("idCardFrontPhoto") String portrait,
                            @Field("idCardBackPhoto") String nationalImg,
                            @Field("bankCardFrontPhoto") String bankCert,
                            @Field("contactTel") String telephoneNum,
                            @Field("address") String address,
                            @Field("recommender") String operator,
                            Callback<Object> callback);

        /**
         * Form POST to the contract's bankcardRealNameAuth path with card number, CVN2, valid
         * date, phone number and sign. The callback gets the body as Object, so callers read its
         * contents themselves.
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/contracts/{contractId}/bankcardRealNameAuth")
        void validateBankCard(@Path("contractId") int id,
                              @Field("bankCardNumber") String cardNumber,
                              @Field("cvn2") String cvn2,
                              @Field("validDate") String validDate,
                              @Field("phoneNumber") String telephoneNum,
                              @Field("sign") String sign,
                              Callback<Object> callback
        );

        /**
         * 获取银行卡列表
         */
        @GET("/bankCardService/availableCards")
        void getBankCardsList(@Query("cardType") int type,
                              DefaultRetrofitCallback<List<BankCards>> callback);

        /**
         * 检查银行卡BIN
         */
        @FormUrlEncoded
        @POST("/bankCardService/cardbinValidate")
        void checkBankCardBin(@Field("bankCardNumber") String number,
                              Callback<Object> callback);

        /**
         * 检查更换银行卡的银行卡BIN
         */
        @FormUrlEncoded
        @POST("/zerobuyphone/contracts/{contractId}/bankCardbinValidate")
        void checkUpdateBankCardBin(@Path("contractId") int id,
                                    @Field("bankCardNumber") String number,
                                    Callback<Object> callback);

        /**
         * 获取价格单信息接口
         */
        @GET("/zerobuyphone/contracts/{contractId}/transactions?scope=withholding")
        void getPaymentDetail(
                @Path("contractId") String id,
                DefaultRetrofitCallback<List<PaymentDetailData>> callback);

        /**
         * 创建订单号
         */
        @POST("/zerobuyphone/contracts/{contractId}/order")
        void createOrderId(@Path("contractId") int contractId,
                           @Query("scope") String type,
                           Callback<Object> callback);

        /**
         * getNoticesInfo
         */
        @GET("/notices")
        void getNoticesInfo(Callback<List<NoticeData>> callback);

        /**
         * 得到号码段
         */
        @GET("/zerobuyphone/phoneNumberSegments")
        void getPhoneNumberSegments(
                DefaultRetrofitCallback<List<Segment>> callback);

        /**
         * 得到互联网地址
         */
        @GET("/zerobuyphone/resourceUrl")
        void getResourceUrls(Callback<ResourceUrl> callback);

        @GET("/zerobuyphone/phoneNumbers")
        void getPhoneNewNumber(@Query("pageSize") String pageSize, @Query("pageNumber") String pageNumber,
                               @Query("segment") String segment, @Query("keywords") String keywords,
                               @Query("endInKeywords") String endInKeywords, DefaultRetrofitCallback<NewPhoneNumbers> callback);
    }
}
