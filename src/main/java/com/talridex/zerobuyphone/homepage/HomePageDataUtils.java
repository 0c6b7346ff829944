/*
 * Process-wide store for home-page data, reached through getInstance(): phone models and paging,
 * brands, ads, contract history, the current contract, and the bitmaps downloaded for them. It
 * also turns server text into objects. initContractData parses key=value contract text by
 * splitting on commas and known key names, and getAdsList rebuilds the ad list from similar text.
 * getBitMap downloads one image over HTTP. resolveBitmap and resolveAdsBitmap fill bitmap lists
 * index-aligned with models and adslist, and each download blocks the calling thread.
 */
package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.webdatatype.BrandData;
import com.talridex.zerobuyphone.webdatatype.ContractInfoData;
import com.talridex.zerobuyphone.webdatatype.ContractProcessData;
import com.talridex.zerobuyphone.webdatatype.ContractRealnameProfileValidation;
import com.talridex.zerobuyphone.webdatatype.ContractSelectedModel;
import com.talridex.zerobuyphone.webdatatype.ContractSelectedPackage;
import com.talridex.zerobuyphone.webdatatype.PhoneAdsImageData;
import com.talridex.zerobuyphone.webdatatype.PhoneListModelsType;
import com.talridex.zerobuyphone.webdatatype.PhoneListPagerType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomePageDataUtils {

    private static HomePageDataUtils dataUtils;
    private int brandId = 0;
    private List<ContractInfoData> historyData = new ArrayList<ContractInfoData>();
    private List<PhoneListModelsType> models = new ArrayList<PhoneListModelsType>();
    private PhoneListPagerType pager = new PhoneListPagerType();
    /**
     * Null until resolveBitmap or setBitmaps runs; after resolveBitmap it holds one entry per
     * model, at the same index.
     */
    private List<Bitmap> bitmaps;
    private List<BrandData> brands = new ArrayList<BrandData>();
    private List<PhoneAdsImageData> adslist = new ArrayList<PhoneAdsImageData>();
    /**
     * Starts as an empty contract, so getContractData returns an object unless it is replaced with
     * null; that object's model can still be null.
     */
    private ContractInfoData contractsData = new ContractInfoData();
    private Bitmap contractPhoneBitmap;// 合约机图片
    private Bitmap bankCardBitmap;// 银行Logo
    private List<Bitmap> adsBitmap = new ArrayList<Bitmap>();
    private List<ContractProcessData> process = new ArrayList<ContractProcessData>();
    private int sortType = 1;

    public List<ContractProcessData> getProcess() {
        return process;
    }

    public void setProcess(List<ContractProcessData> process) {
        this.process = process;
    }

    public List<Bitmap> getAdsBitmap() {
        return adsBitmap;
    }

    public List<ContractInfoData> getHistoryData() {
        return historyData;
    }

    public void setHistoryData(List<ContractInfoData> historyData) {
        this.historyData = historyData;
    }

    public Bitmap getBankCardBitmap() {
        return bankCardBitmap;
    }

    public void setBankCardBitmap(Bitmap bankCardBitmap) {
        this.bankCardBitmap = bankCardBitmap;
    }

    public Bitmap getContractPhoneBitmap() {
        return contractPhoneBitmap;
    }

    public void setContractPhoneBitmap(Bitmap contractPhoneBitmap) {
        this.contractPhoneBitmap = contractPhoneBitmap;
    }

    public ContractInfoData getContractData() {
        return contractsData;
    }

    public void setContractData(ContractInfoData contractsData) {
        this.contractsData = contractsData;
    }

    public List<PhoneAdsImageData> getAdslist() {
        return adslist;
    }

    public void setAdslist(List<PhoneAdsImageData> adslist) {
        this.adslist = adslist;
    }

    /**
     * Creates the single instance on the first call, and every later call returns that same
     * object, so all callers share this state.
     */
    public static HomePageDataUtils getInstance() {
        if (dataUtils == null) {
            dataUtils = new HomePageDataUtils();
        }
        return dataUtils;
    }

    public List<PhoneListModelsType> getModels() {
        return models;
    }

    public void setModels(List<PhoneListModelsType> models) {
        this.models = models;
    }

    public PhoneListPagerType getPager() {
        return pager;
    }

    public void setPager(PhoneListPagerType pager) {
        this.pager = pager;
    }

    /**
     * Replaces bitmaps with a new list holding one image per entry of models, downloaded in order
     * on the calling thread. A failed download yields getBitMap's placeholder, so positions still
     * line up with models.
     */
    public void resolveBitmap(Context context) {
        bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < models.size(); i++) {
            Bitmap bitmap = getBitMap(context, models.get(i).getThumbnail());
            bitmaps.add(bitmap);
        }
    }

    /**
     * Replaces the ad images with one per ad, in ad order. Downloads block, as in resolveBitmap.
     */
    public void resolveAdsBitmap(Context context) {
        // Clearing rather than allocating a new list keeps the same list object, so anyone who
        // already got it from getAdsBitmap sees the new images.
        adsBitmap.clear();
        for (int i = 0; i < adslist.size(); i++) {
            Bitmap bitmap = getBitMap(context, adslist.get(i).getPictureUrl());
            adsBitmap.add(bitmap);
        }
    }

    public void setAdsBitmap(List<Bitmap> adsBitmap) {
        this.adsBitmap = adsBitmap;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public List<BrandData> getBrands() {
        return brands;
    }

    public void setBrands(List<BrandData> brands) {
        this.brands = brands;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /*生成合约机数据类型*/
    public ContractInfoData initContractData(String data) {
        // Any exception below, such as a missing key name or a piece too short for its offset,
        // jumps to the empty catch. The caller then gets this object filled only up to the failing
        // step, and model, packages and validation stay null if the failure comes before they are
        // attached.
        ContractInfoData contract = new ContractInfoData();
        try {
            // needPay is first read from the five characters after "needPay=" (8 characters past
            // the match), e.g. "true," or "false". If the key is at index 0, the flag is left
            // unset here; if the key is absent, it is false. The loop below may set it again.
            int index = data.trim().indexOf("needPay");
            if (index != -1) {
                if (index != 0) {
                    String needPay = data.substring(index + 8, index + 13);
                    if (needPay.contains("true")) {
                        contract.setNeddPay(true);
                    } else {
                        contract.setNeddPay(false);
                    }
                }
            } else {
                contract.setNeddPay(false);
            }
            // The text is cut at selectedModel, selectedPackage and realnameProfileValidation,
            // which must all appear in that order. E.g. "{contractId=3.0, selectedModel=..." gives
            // conData[0] "{contractId=3.0, ", and substring(1, length - 2) drops the "{" and the
            // trailing ", ".
            String[] conData = data.trim().split("selectedModel");
            String info = conData[0].substring(1, conData[0].length() - 2);
            String[] selData = conData[1].split("selectedPackage");
            // Each nested section is trimmed by two characters at the front and three at the end,
            // e.g. "={brand=X}, " becomes "brand=X".
            String selModel = selData[0].substring(2, selData[0].length() - 3);
            String[] selPack = selData[1].split("realnameProfileValidation");
            String selPackData = selPack[0].substring(2, selPack[0].length() - 3);
            String realName = selPack[1].substring(2, selPack[1].length() - 3);
            // Pieces are split on commas, so a value containing a comma is cut short and its
            // remainder becomes a separate piece.
            String[] dataAll = info.trim().split(",");
            String[] dataModel = selModel.split(",");
            String[] dataPackage = selPackData.split(",");
            String[] dataRealName = realName.split(",");
            // Each piece goes to the first key name it contains anywhere, so order matters:
            // contractStatusCN is tested before contractStatus because a contractStatusCN piece
            // contains both. Each offset is the key length plus one for "=", e.g.
            // "contractId=12.0" uses 11, giving "12.0", which is parsed as a double and truncated
            // to 12.
            for (int i = 0; i < dataAll.length; i++) {
                String curData = dataAll[i].trim();
                if (curData.contains("contractId")) {
                    double temData = Double.valueOf(curData.substring(11));
                    contract.setContractId((int) temData);
                } else if (curData.contains("contractNumber")) {
                    String num = curData.substring(15);
                    contract.setContractNumber(num);
                } else if (curData.contains("contractStatusCN")) {
                    String statusCn = curData.substring(17);
                    contract.setContractStatusCN(statusCn);
                } else if (curData.contains("contractStatus")) {
                    double status = Double.valueOf(curData.substring(15));
                    contract.setContractStatus((int) status);
                } else if (curData.contains("phoneNumber")) {
                    String phNum = curData.substring(12);
                    contract.setPhoneNumber(phNum);
                } else if (curData.contains("userName")) {
                    String name = curData.substring(9);
                    contract.setUserName(name);
                } else if (curData.contains("idCardNumber")) {
                    String num = curData.substring(13);
                    contract.setIdCardNumber(num);
                } else if (curData.contains("bankCardNumber")) {
                    String bankCardNum = curData.substring(15);
                    contract.setBankCardNumber(bankCardNum);
                } else if (curData.contains("bankName")) {
                    String bankName = curData.substring(9);
                    contract.setBankName(bankName);
                } else if (curData.contains("bankLogoUrl")) {
                    String bankUrl = curData.substring(12);
                    contract.setBankLogoUrl(bankUrl);
                } else if (curData.contains("paidPeriod")) {
                    String paid = curData.substring(11);
                    contract.setPaidPeriod(paid);
                } else if (curData.contains("contactTel")) {
                    String tel = curData.substring(11);
                    contract.setContactTel(tel);
                } else if (curData.contains("address")) {
                    String address = curData.substring(8);
                    contract.setAddress(address);
                } else if (curData.contains("changeBankCardStatus")) {
                    String bankStatus = curData.substring(21);
                    contract.setChangeBankCardStatus(bankStatus);
                } else if (curData.contains("deliveryStatus")) {
                    String deliveryStatus = curData.substring(15);
                    contract.setDeliveryStatus(deliveryStatus);
                } else if (curData.contains("contractCreateDatetime")) {
                    String createDatetime = curData.substring(23);
                    contract.setContractCreateDatetime(createDatetime);
                } else if (curData.contains("contractEndDatetime")) {
                    String endDatetime = curData.substring(20);
                    contract.setContractEndDatetime(endDatetime);
                } else if (curData.contains("needPay")) {
                    if (curData.contains("true")) {
                        contract.setNeddPay(true);
                    } else {
                        contract.setNeddPay(false);
                    }
                }
            }
            ContractSelectedModel selectedModel = new ContractSelectedModel();
            ContractSelectedPackage selectedPackage = new ContractSelectedPackage();
            ContractRealnameProfileValidation realname = new ContractRealnameProfileValidation();
            contract.setModel(selectedModel);
            contract.setPackages(selectedPackage);
            contract.setValidation(realname);
            // brand is tested before model, and the offsets again skip the key plus "=", e.g.
            // "thumbnail=" is 10 characters.
            for (int i = 0; i < dataModel.length; i++) {
                String curData = dataModel[i].trim();
                if (curData.contains("brand")) {
                    selectedModel.setBrand(curData.substring(6));
                } else if (curData.contains("edition")) {
                    selectedModel.setEdition(curData.substring(8));
                } else if (curData.contains("model")) {
                    selectedModel.setModel(curData.substring(6));
                } else if (curData.contains("thumbnail")) {
                    selectedModel.setThumbnail(curData.substring(10));
                }
            }
            for (int i = 0; i < dataPackage.length; i++) {
                String curData = dataPackage[i].trim();
                if (curData.contains("name")) {
                    selectedPackage.setName(curData.substring(5));
                } else if (curData.contains("monthlyPayAmount")) {
                    selectedPackage.setMonthlyPayAmount(curData.substring(17));
                } else if (curData.contains("initialPayAmount")) {
                    selectedPackage.setInitialPayAmount(curData.substring(17));
                } else if (curData.contains("totalPeriod")) {
                    selectedPackage.setTotalPeriod(curData.substring(12));
                } else if (curData.contains("totalPrice")) {
                    selectedPackage.setTotalPrice(curData.substring(11));
                } else if (curData.contains("modelPeriod")) {
                    selectedPackage.setModelPeriod(curData.substring(12));
                } else if (curData.contains("modelPrice")) {
                    selectedPackage.setModelPrice(curData.substring(11));
                }
            }
            // Each value here is numeric text parsed as a double and truncated to int, e.g.
            // "idCardFront=1.0" gives 1. A non-numeric value throws and ends parsing.
            for (int i = 0; i < dataRealName.length; i++) {
                String curData = dataRealName[i].trim();
                if (curData.contains("address")) {
                    double address = Double.valueOf(curData.substring(8));
                    realname.setAddress((int) address);
                } else if (curData.contains("bankCardFront")) {
                    double bankCard = Double.valueOf(curData.substring(14));
                    realname.setBankCardFront((int) bankCard);
                } else if (curData.contains("contactTel")) {
                    double contactTel = Double.valueOf(curData.substring(11));
                    realname.setContactTel((int) contactTel);
                } else if (curData.contains("idCardBack")) {
                    double idCardBack = Double.valueOf(curData.substring(11));
                    realname.setIdCardBack((int) idCardBack);
                } else if (curData.contains("idCardFront")) {
                    double idCardFront = Double.valueOf(curData.substring(12));
                    realname.setIdCardFront((int) idCardFront);
                }
            }
        } catch (Exception e) {
        }
        return contract;
    }

    /*生成广告数据列表方法*/
    public void getAdsList(String adData) {
        // Splits the ad text on commas and strips a trailing "}" or "}]" from each piece. A piece
        // containing adId starts a new ad, and the pieces up to the next adId, or to the end, fill
        // it in. The results replace the earlier ads.
        adslist.clear();
        String[] data = adData.trim().split(",");
        for (int i = 0; i < data.length; i++) {
            // A piece ending "}]" does not end in "}", so only the second check strips it,
            // removing two characters; a piece ending "}" loses just that one.
            if (data[i].endsWith("}")) {
                data[i] = data[i].substring(0, data[i].length() - 1);
            }
            if (data[i].endsWith("}]")) {
                data[i] = data[i].substring(0, data[i].length() - 2);
            }
        }
        for (int i = 0; i < data.length; i++) {
            // Pieces before the first adId belong to no ad and are skipped.
            if (data[i].contains("adId")) {
                PhoneAdsImageData adsData = new PhoneAdsImageData();
                // j runs up to data.length inclusive, so the last ad is added when the pieces run
                // out. Setting i to j - 1 lets the outer i++ land on the next adId piece. E.g. for
                // "adId=1", "title=a", "adId=2", "picture=p", the loop at i=0 stops at j=2, adds
                // ad 1 and sets i=1. The outer loop resumes at 2 and adds ad 2 at j=4.
                for (int j = i; j < data.length + 1; j++) {
                    if (j == data.length) {
                        adslist.add(adsData);
                        i = j - 1;
                        break;
                    } else if (data[j].contains("adId") && j != i) {
                        adslist.add(adsData);
                        i = j - 1;
                        break;
                    } else {
                        if (data[j].contains("adId")) {
                            // Each value starts just after "key=", found with indexOf, so text
                            // before the key such as "[{" or a space is skipped.
                            int index = data[j].indexOf("adId=");
                            String adsId = data[j].substring(index + 5);
                            adsData.setAdsId(adsId);
                        } else if (data[j].contains("adType")) {
                            int index = data[j].indexOf("adType=");
                            String adsType = data[j].substring(index + 7);
                            adsData.setAdsType(adsType);
                        } else if (data[j].contains("picture")) {
                            int index = data[j].indexOf("picture=");
                            String picture = data[j].substring(index + 8);
                            adsData.setPictureUrl(picture);
                        } else if (data[j].contains("title")) {
                            int index = data[j].indexOf("title=");
                            String title = data[j].substring(index + 6);
                            adsData.setTitle(title);
                        } else if (data[j].contains("modelId")) {
                            int index = data[j].indexOf("modelId=");
                            String modelId = data[j].substring(index + 8);
                            adsData.setModeId(modelId);
                        } else if (data[j].contains("pageUrl")) {
                            int index = data[j].indexOf("pageUrl=");
                            String pageUrl = data[j].substring(index + 8);
                            adsData.setPageUrl(pageUrl);
                        }
                    }
                }
            }
        }
    }

    /*根据图片url获取Bitmap对象*/
    public Bitmap getBitMap(Context context, String url) {
        // Downloads and decodes the image on the calling thread. Any exception, such as a null or
        // malformed url or a network error, returns the bundled logo_grey image instead. If the
        // stream is read but BitmapFactory can't decode it, decodeStream returns null, and so does
        // this method.
        URL imageUrl;
        Bitmap bitmap = null;
        try {
            imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_grey);
        }
        return bitmap;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

}
