/*
 * Shows the user's past contracts in a list under a title bar whose left button opens the sliding
 * menu. onCreateView shows a loading dialog and sends the history request with the user's access
 * token, then builds the layout. The listener splits the raw response into one record per contract
 * and stores the parsed list in HomePageDataUtils. It maps each record to a ContractInfo row for
 * HistoryContractAdapter. Tapping a row opens ContractDetailActivity with the row position and a
 * history flag. The dialog field is shared by the request listener and a 3000 ms timer, and
 * whichever finds it showing first closes it.
 */
package com.talridex.zerobuyphone.contractshistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.BaseFragment;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.ContractInfoData;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;

import java.util.ArrayList;
import java.util.List;

public class ContractsHistoryFragment extends BaseFragment implements View.OnClickListener,
        HintPointListener {
    private ImageView hintPoint;

    LinearLayout historyContractPage;

    /**
     * Shared by the timeout runnable and both listener callbacks; the timer's isShowing check is
     * what stops a second message after the request has answered.
     */
    LoadingDialog dialog;

    private void initTitleBar(FrameLayout layout) {
        TextView titleName = (TextView) layout.findViewById(R.id.title_name);
        titleName.setText(getString(R.string.contract_history_title));
        ImageView titleLogo = (ImageView) layout.findViewById(R.id.title_logo);
        titleLogo.setVisibility(View.INVISIBLE);

        View leftBtn = layout.findViewById(R.id.title_bar_left_menu);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMenu is assigned only through setMenu, which has to run before this button is
                // tapped.
                if (!mMenu.isMenuShowing()) {
                    mMenu.showMenu();
                }
            }
        });
    }

    @Override
    public void hide() {
        // Hides the title-bar hint point returned by Util.setTitleMessagesHint.
        hintPoint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog stays up until the history request answers. The listener dismisses it, so if
        // it is still showing after 3000 ms the timer closes it and shows the empty-history toast.
        dialog = new LoadingDialog(getActivity(), R.style.DialogStyle);
        dialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    Util.toastMessage("无历史合约信息！", getActivity());
                }
            }
        }, 3000);
        String userId = UserInfoData.getInstance().getCurrentUserId();
        String userAccessToken = UserInfoData.getInstance().getUserInfoStrValue(userId,
                "userAccessToken");
        ApiClient.ClientApiInterface api = ApiClient.getApiClient(userAccessToken);
        // The user id is parsed to int, so it must be a numeric string; the answer goes to the
        // listener field below.
        api.getHistoryContract(Integer.parseInt(userId), new DefaultRetrofitCallback<Object>(
                listener));
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.home_page, null);
        ((HomePageActivity) getActivity()).getMenuFrag().setHintPointListener(this);
        hintPoint = Util.setTitleMessagesHint(getArguments(), layout);
        initTitleBar(layout);
        // Records the contract-history entry as the menu's last position only when the menu
        // fragment reports a login-history status.
        if (((HomePageActivity) getActivity()).getMenuFrag().getLoginHistoryStatus()) {
            ((HomePageActivity) getActivity()).getMenuFrag().setMenuLastPosition(
                    Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX);
        }

        FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.home_content_view);
        historyContractPage = (LinearLayout) inflater.inflate(R.layout.contracts_history_page, null);
        contentLayout.addView(historyContractPage);

        return layout;
    }

    ClientResultListener<Object> listener = new ClientResultListener<Object>() {
        @Override
        public void onFailure(Object response) {
            dialog.dismiss();
            // Not when the user left the screen before the reply came.
            if (isAdded()) {
                Util.toastMessage("获取历史合约信息失败!", getActivity());
            }
        }

        @Override
        public void onSuccess(Object response) {
            List<ContractInfoData> list = new ArrayList<ContractInfoData>();

            // Splitting on contractId leaves the text before the first occurrence in element 0,
            // which the loop skips. Each later piece is rebuilt with "{contractId" in front. For
            // text shaped like [{contractId=1, a=b}, {contractId=2, a=c}] the pieces are "=1,
            // a=b}, {" and "=2, a=c}]".
            String[] result = response.toString().trim().split("contractId");
            ContractInfoData data;

            // A response with no contractId gives an empty list and an empty adapter; the dialog
            // is still dismissed, so the timer shows no message.
            for (int j = 1; j < result.length; j++) {
                // The last piece ends with the closing "]" and loses one character, e.g. "=2,
                // a=c}" remains. Each earlier piece loses three characters, e.g. "}, {" becomes
                // "}", before the prefix is added.
                if (result[j].endsWith("]")) {
                    data = HomePageDataUtils.getInstance().initContractData(
                            "{contractId" + result[j].trim().substring(0, result[j].length() - 1));
                } else {
                    data = HomePageDataUtils.getInstance().initContractData(
                            "{contractId" + result[j].trim().substring(0, result[j].length() - 3));
                }
                list.add(data);
            }
            // The stored list is in the same order as the rows built below, so a row position also
            // indexes this list.
            HomePageDataUtils.getInstance().setHistoryData(list);

            dialog.dismiss();
            ContractInfo[] infos = new ContractInfo[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // The phone text is brand and model run together, then a space and the edition; a
                // contract without a model has none.
                infos[i] = new ContractInfo(list.get(i).getContractNumber(), list.get(i)
                        .getContractCreateDatetime(), null == list.get(i).getModel() ? ""
                        : list.get(i).getModel().getBrand()
                        + list.get(i).getModel().getModel() + " " + list.get(i).getModel().getEdition(),
                        list.get(i).getContractStatusCN(), list.get(i)
                                .getContractStatus());
            }
            @SuppressWarnings("deprecation")
            HistoryContractAdapter adapter = new HistoryContractAdapter(getActivity(), infos);
            ListView listView = (ListView) historyContractPage.findViewById(R.id.contract_listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ContractDetailActivity.class);
                    // ContractDetailActivity gets the history flag and the tapped row position.
                    intent.putExtra("isHistoryContract", true);
                    intent.putExtra("history_contract_position", position);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        }
    };

    @Override
    public void show() {
    }

    SlidingMenu mMenu;

    /**
     * The sliding menu responds to touches over the whole screen, not just its edge.
     */
    public void setMenu(SlidingMenu menu) {
        mMenu = menu;
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
}
