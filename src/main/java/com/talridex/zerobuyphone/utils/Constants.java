/*
 * Shared string keys for intent extras, SharedPreferences entries and JSON fields, plus activity
 * request codes, menu positions and the upload image size.
 */
package com.talridex.zerobuyphone.utils;

/**
 * UserInfoData stores its comma-separated id list under USER_ID and a per-id flag under
 * IS_USER_ID_CURRENT. The request codes 101 to 103, 1000 and 1001 are all distinct, so one result
 * handler can tell the requests apart.
 */
public class Constants {

    /** 快速跳转到首页展示传递值 */
    public static final String IS_FROM_HOME_PAGE = "IsFromHomePage";

    /** SharedPreferences 文件名 */
    public static final String SHAREDPREFERENCES_NAME = "zerobuyphone.pref";

    /** 界面跳转所传递的手机型号id */
    public static final String MODEL_ID = "modelId";

    /** 界面跳转所传递的选中手机型号 */
    public static final String PHONE_MODEL_ID = "model_id";

    /** 界面跳转所传递的新手机号码 */
    public static final String CHOOSED_PHONE = "choosedPhone";

    /** 界面跳转所传递的套餐参数 */
    public static final String MODEL_PARAMETER = "modelParameter";

    /** 界面跳转所传递的是否为新用户 */
    public static final String NEW_USER_TYPE = "newUserType";

    /** 已选号码 */
    public static final String SELECTED_PHONE_NUMBER = "selectedPhoneNumber";

    /** 手机介绍页URL */
    public static final String PHONE_DETAIL_INTRO = "phoneDetailIntro";

    /** 老用户标识类型值 */
    public static final String OLD_USER_TYPE = "oldUserType";

    /** Acitivity返回值 */
    public static final int VIEW_IMAGE_REQUEST_CODE = 101;

    /** Acitivity返回值 */
    public static final int LOGIN_REQUEST_CODE = 102;

    /** Acitivity返回值 */
    public static final int NEW_USER_LOGINOUT_REQUEST_CODE = 103;

    public static final String TN = "tn";

    /** 是否是第一次启动标志 */
    public static final String IS_FIRST_START = "isFirstStart";

    /** 获取图片后跳转图片裁剪的requestCode标识 */
    public static final int PHOTO_TAKEPHOTO_REQUEST_CODE = 1000;

    /** 获取裁剪后的图片后返回的requestCode标识 */
    public static final int PHOTO_CUT_REQUEST_CODE = 1001;

    /** 用户ID号码 */
    public static final String USER_ID = "userId";

    /** 登录状态标识 */
    public static final String LOGIN_STATUS = "loginStatus";

    /** 用户ID否为当前标识 */
    public static final String IS_USER_ID_CURRENT = "isUserIdCurrent";

    /** 界面跳转所传递的是否由菜单启动标志 */
    public static final String START_BY_MENU = "startByMenu";

    /** 界面跳转所传递的业务办理流程 */
    public static final String HANDLED_BUSINESS_PREF = "handledBusiness";

    /** 合同历史单 */
    public static final String HISTORY_CONTRACT_POSITION = "history_contract_position";

    /** 是否是合同历史单 */
    public static final String IS_HISTORY_CONTRACT = "isHistoryContract";

    /** 历史单当前的登录状态 */
    public static final String HISTORY_CONTRACT_LOGIN = "history_contract_login";

    /** 新单身份证照片 */
    public static final String ID_CARD_FRONT_PHOTO = "idCardFrontPhoto";

    /** 新单身份证背面照片 */
    public static final String ID_CARD_BACK_PHOTO = "idCardBackPhoto";

    /** 新单银行卡正面照片 */
    public static final String BANK_CARD_FRONT_PHOTO = "bankCardFrontPhoto";

    /** 业务合同 */
    public static final String BUSSINESS_CONTRACT = "bussiness";

    /** 新合同 */
    public static final String NEW_CONTRACT = "newContract";

    /** 业务办理选机套餐的方案Id */
    public static final String BP_ID = "bpId";

    /** 业务办理选机套餐的机型Id */
    public static final String ED_ID = "edId";

    /** 版本升级最小月最低消费 */
    public static final String MIN_MONTHLY_AMOUNT = "minMonthlyAmount";

    /** 版本升级最小月使用周期 */
    public static final String MIN_USED_PERIOD = "minUsedPeriod";

    /** 签署合同上次选择的套餐内容 */
    public static final String LAST_PLAN_CONTENT = "lastPlanContent";
    /** 签署合同上次选择的分期内容位置 */
    public static final String LAST_INSTALMENT_ITEM_SELECTED_POS = "lastInstalmentItemSelectedPos";

    /** 签署合同上次选择的套餐内容位置 */
    public static final String LAST_PLAN_ITEM_SELECTED_POS = "lastPlanItemSelectedPos";

    /** 版本升级选择的最新版本套餐位置 */
    public static final String LAST_VERSION_ITEM_SELECTED_POS = "lastVersionItemSelectedPos";

    /** 套餐列表上次选择的版本内容 */
    public static final String LAST_VERSION_CONTENT = "lastVersionContent";

    /** 移动业务套餐 */
    public static final String MOBILE_BIZ_PACKAGE = "mobileBizPackage";

    /** 分期期限 */
    public static final String DEADLINE = "deadline";

    /** 提醒还款的信息Id */
    public static final String NOTICE_ID = "noticeId";

    /** 提醒还款的合同编码 */
    public static final String CONTRACT_ID = "contractId";

    /** 提醒还款的合同号码 */
    public static final String CONTRACT_NUMBER = "contractNumber";

    /** 提醒还款的用户身份证号码 */
    public static final String ID_CARD_NUMBER = "idCardNumber";

    /** 提醒还款的用户手机号码 */
    public static final String USER_PHONE_NUMBER = "userPhoneNumber";

    /** 提醒还款的用户银行卡信息号码 */
    public static final String BANK_CARD_NUMBER = "bankCardNumber";

    /** 提醒还款的用户银行卡尾数号 */
    public static final String BANK_CARD_TAIL_NUM = "bankCardTailNum";

    /** 提醒还款的用户银行 */
    public static final String BANK_LOGO_URL = "bankLogoUrl";

    /** 设置通知中心标记为已读 */
    public static final String NOTICE_READED = "noticeReaded";

    /** 登录进入设置中心时，直接跳转到通知中心 */
    public static final String NOTIFICATION_CENTER_PAGE = "notificationCenterPage";

    /** 广告跳转链接 */
    public static final String ADS_LOAD_URL = "load_url";

    /** 广告更新图片链接 */
    public static final String UPDATE_PHOTO_URL = "updatePhotoUrl";

    /** 图片链接地址 */
    public static final String PICTURE_URLS = "pictureUrls";

    /** 预览图片位置 */
    public static final String PREVIEW_PICTURE_POSITION = "previewPicturePosition";

    /** 用户名 */
    public static final String USER_NAME = "userName";

    /** 用户类型 */
    public static final String USER_TYPE = "userType";

    /** 用户访问令牌 */
    public static final String ACCESS_TOKEN = "userAccessToken";

    /** 消息中心信息 */
    public static final String NOTIFICATION_TITLE = "notificationTitle";

    /**
     * Belongs to the message-center keys introduced by NOTIFICATION_TITLE.
     */
    public static final String NOTIFICATION_CONTENT = "notificationContent";

    /**
     * Another message-center key from the same group.
     */
    public static final String NOTIFICATION_TIME = "notificationTime";

    /**
     * Message-center key in the same group; like the others, its string is the camel-case form of
     * the constant name.
     */
    public static final String NOTIFICATION_MESSAGE_READ_STATUS = "notificationMessageReadStatus";

    /**
     * Last key of the message-center group.
     */
    public static final String NOTIFICATION_UNREAD_MESSAGES_NUMBER =
            "notificationUnreadMessagesNumber";

    /** 使用银行还款通知信息中保存信用卡的手机号码 */
    public static final String NOTIIFY_MESSAGE_PHONE_NUMBER = "notifyMessagePhoneNumber";
    /** 应用更新提示 */
    public static final String APP_UPDATE_HINT = "appUpdateHint";
    /** 菜单选项 */
    public static final int MENU_HOME_PAGE_ITEM_INDEX = 0;
    /**
     * The menu positions run 0 to 8 and then jump to 10, so no constant uses 9. These values must
     * stay in step with the order of the menu items they index.
     */
    public static final int MENU_EASY_CHARGE_ITEM_INDEX = 1;
    public static final int MENU_CONTRACT_HISTORY_ITEM_INDEX = 2;
    public static final int MENU_NOTIFICATION_CENTER_ITEM_INDEX = 3;
    /**
     * Takes index 4, between the notification-center and user-guide entries.
     */
    public static final int MENU_NO_EFFECT = 4;
    public static final int MENU_USER_GUIDE_ITEM_INDEX = 5;
    public static final int MENU_UPDATE_ITEM_INDEX = 6;
    public static final int MENU_ABOUT_PAGE_ITEM_INDEX = 7;
    public static final int MENU_LOGIN_OUT_ITEM_INDEX = 8;
    /**
     * Skips 9 and follows directly after MENU_LOGIN_OUT_ITEM_INDEX at 8.
     */
    public static final int MENU_HOTLINE_ITEM_INDEX = 10;
    /** 读取存储图片的尺寸 */
    public static final int UPLOAD_IAMGE_WIDTH = 800;
    /**
     * Paired with UPLOAD_IAMGE_WIDTH for a size of 800 by 800.
     */
    public static final int UPLOAD_IAMGE_HEIGHT = 800;

}
