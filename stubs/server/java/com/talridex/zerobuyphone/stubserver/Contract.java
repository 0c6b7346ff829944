/*
 * Part of the stand-in for the app's REST server (see StubServer): one phone contract as the
 * server keeps it, and its JSON form in the key order the app's string parsers need.
 */
package com.talridex.zerobuyphone.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Contract {
    /** Keys of realnameProfileValidation, in the order they are sent. */
    static final String[] PROFILE = {"address", "bankCardFront", "contactTel", "idCardBack", "idCardFront"};

    int contractId, userId, status, paidPeriod, changeBankCardStatus, deliveryStatus;
    String contractNumber, created, ended, phoneNumber, userName, idCardNumber;
    String bankCardNumber, bankName, bankLogo, contactTel, address, recommender;
    boolean needPay;
    JsonObject model, edition, pkg;
    /** Profile item name to 1 (accepted) or 0 (to supply again). */
    final Map<String, Integer> validation = new LinkedHashMap<String, Integer>();
    /** Photo URLs of the submitted profile: idCardFront, idCardBack, bankCardFront. */
    final Map<String, String> photos = new LinkedHashMap<String, String>();
    /** Change of bank card asked for through applications, kept until the back office ends it. */
    String newCardNumber, newCardPhoto, newCardKey, newCardName, newCardLogo;
    /** Newest first: {description, processDatetime}. */
    final List<String[]> processes = new ArrayList<String[]>();
    final JsonArray transactions = new JsonArray();

    Contract() {
        for (String key : PROFILE) {
            validation.put(key, 0);
        }
    }

    boolean isOver() {
        return status == 21 || status == 31;
    }

    int price(String key) {
        return pkg.get(key).getAsInt();
    }

    /** Contract object: contractId first (the history list is cut on it), then the scalars, then the three objects. */
    JsonObject toJson(String base) {
        JsonObject o = new JsonObject();
        o.addProperty("contractId", contractId);
        o.addProperty("contractNumber", contractNumber);
        o.addProperty("contractStatus", status);
        o.addProperty("contractCreateDatetime", created);
        o.add("contractEndDatetime", str(ended));
        o.addProperty("needPay", needPay);
        o.add("phoneNumber", str(phoneNumber));
        o.add("userName", str(userName));
        o.add("idCardNumber", str(idCardNumber));
        o.add("bankCardNumber", str(bankCardNumber));
        o.add("bankName", str(bankName));
        o.add("bankLogoUrl", str(bankLogo == null ? null : base + "/img/" + bankLogo));
        o.addProperty("paidPeriod", paidPeriod);
        o.add("contactTel", str(contactTel));
        o.add("address", str(address));
        o.addProperty("changeBankCardStatus", changeBankCardStatus);
        o.addProperty("deliveryStatus", deliveryStatus);
        o.addProperty("phoneAccountState", status == 11 || status == 12 ? "1" : "0");
        JsonObject m = new JsonObject();
        m.addProperty("brand", model.get("brand").getAsString());
        m.addProperty("edition", edition.get("name").getAsString());
        m.addProperty("model", model.get("modelName").getAsString());
        m.addProperty("thumbnail", base + "/img/" + model.get("thumbnail").getAsString());
        o.add("selectedModel", m);
        JsonObject p = new JsonObject();
        p.add("name", pkg.get("callsPackageName"));
        for (String key : new String[] {"initialPayAmount", "monthlyPayAmount", "totalPeriod", "totalPrice",
                "modelPeriod", "modelPrice"}) {
            p.add(key, pkg.get(key));
        }
        o.add("selectedPackage", p);
        JsonObject v = new JsonObject();
        for (Map.Entry<String, Integer> e : validation.entrySet()) {
            v.addProperty(e.getKey(), e.getValue());
        }
        o.add("realnameProfileValidation", v);
        return o;
    }

    private static com.google.gson.JsonElement str(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }
}
