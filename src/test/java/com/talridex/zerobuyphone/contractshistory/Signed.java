/*
 * Logs a user in through UserLoginClient, then creates a contract for that user, and lets tests
 * move the contract through back-office calls. oldUser and newUser each log in and write the login
 * flags into the app preferences and UserInfoData. They then build an instance, whose constructor
 * creates the contract and records it as the user's current one. status and withhold post admin
 * requests and return this, so calls can be chained. Every client call goes through call, which
 * blocks until the Retrofit callback has run and turns a failure into an AssertionError.
 */
package com.talridex.zerobuyphone.contractshistory;

import static com.talridex.zerobuyphone.AppTestBase.http;
import static com.talridex.zerobuyphone.AppTestBase.waitFor;

import android.content.Context;
import android.content.SharedPreferences;

import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.website.UserLoginClient;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A user of issue 11 logged in through the server stand-in as the login pages do, with a contract
 * made as BusinessStep1Page makes it. Phone numbers start 13911, ID numbers 321100 (born 1985).
 */
public final class Signed {
    private static final Random RANDOM = new Random();
    public final String userId;
    public final int contractId;
    /**
     * The token and identity number are kept so that another can create further contracts for the
     * same person.
     */
    private final String token, id;

    private Signed(String userId, String token, String id) throws Exception {
        this.userId = userId;
        this.token = token;
        this.id = id;
        JSONObject made = call(c -> UserLoginClient.createInterface(token).createContracts(userId, 105, 1013,
                "李合约", id, c));
        // The id arrives as a number with a fraction, for example 7.0; parsing it as a double and
        // then casting gives 7.
        contractId = (int) Double.parseDouble(made.getString("contractId"));
        UserInfoData.getInstance().putUserInfoValue(userId, contractId, "contractId");
    }

    /** A further contract of the same user (the last one must be over). */
    public Signed another() throws Exception {
        return new Signed(userId, token, id);
    }

    /** An old user (phone + SMS code) with a contract for edition 105, package 1013 (24 periods). */
    public static Signed oldUser() throws Exception {
        // Eleven digits: 13911 followed by six random digits zero-padded, for example 13911004217.
        String phone = String.format("13911%06d", RANDOM.nextInt(1000000));
        call(c -> UserLoginClient.createInterface().sendCode(phone, c));
        // The SMS code is read back from an admin endpoint, since no phone receives it.
        String code = new JSONObject(http("GET", "/admin/lastCode?phoneNumber=" + phone)).getString("code");
        return signIn(call(c -> UserLoginClient.createInterface().oldLogin(phone, code, c)), "oldUserType");
    }

    /** A new user (name + ID number) with a contract. */
    public static Signed newUser() throws Exception {
        // A new user logs in with the same identity number that the contract is made with, while
        // an old user gets a fresh one from id().
        String id = id();
        return signIn(call(c -> UserLoginClient.createInterface().newUserLogin("李合约", id, c)), "newUserType", id);
    }

    private static Signed signIn(JSONObject login, String type) throws Exception {
        return signIn(login, type, id());
    }

    private static Signed signIn(JSONObject login, String type, String id) throws Exception {
        // userId also comes back as a double, so 12.0 becomes the string 12.
        String userId = Integer.toString((int) Double.parseDouble(login.getString("userId")));
        String token = login.getString("userAccessToken");
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);
        // commit writes the flags synchronously, so they are in place before any page built
        // afterwards reads them.
        pref.edit().putBoolean("loginStatus", true).putString("userType", type).commit();
        UserInfoData.getInstance().putUserId(userId);
        UserInfoData.getInstance().putUserInfoValue(userId, token, "userAccessToken");
        UserInfoData.getInstance().putUserInfoValue(userId, type, "userType");
        return new Signed(userId, token, id);
    }

    /** Sets the contract's status through the back office call (extra: "&changeBankCardStatus=0" etc.). */
    public Signed status(int status, String extra) throws Exception {
        http("POST", "/admin/contractStatus?contractId=" + contractId + "&status=" + status + extra);
        return this;
    }

    /** A monthly withholding by the back office: "00" paid, "01" processing, "03" failed. */
    public Signed withhold(String transStatus) throws Exception {
        http("POST", "/admin/withhold?contractId=" + contractId + "&transStatus=" + transStatus);
        return this;
    }

    private static String id() {
        // Eighteen characters: the fixed prefix 3211001985, a month from 1 to 12, a day from 1 to
        // 28 so the date exists in every month, and four random digits; for example,
        // 321100198503070042.
        return String.format("3211001985%02d%02d%04d", 1 + RANDOM.nextInt(12), 1 + RANDOM.nextInt(28),
                RANDOM.nextInt(10000));
    }

    /**
     * Lets each call site hand a single Retrofit callback to whichever client method it uses.
     */
    private interface Request {
        void send(Callback<Object> callback);
    }

    private static JSONObject call(Request request) throws Exception {
        // Success and failure both store into the same reference, so null means that no answer has
        // arrived yet.
        AtomicReference<Object> reply = new AtomicReference<Object>();
        request.send(new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                reply.set(o);
            }

            @Override
            public void failure(RetrofitError error) {
                reply.set(error);
            }
        });
        // Blocks through the base class's waitFor until one of the two callbacks has run.
        waitFor(() -> reply.get() != null);
        if (reply.get() instanceof RetrofitError) {
            throw new AssertionError("server refused: " + ((RetrofitError) reply.get()).getBody());
        }
        // A successful reply is parsed from its toString form into a JSONObject.
        return new JSONObject(reply.get().toString());
    }
}
