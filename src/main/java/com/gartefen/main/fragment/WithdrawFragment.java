/*
 * Shows the withdrawable balance, lets the user edit bank or Alipay payout details, and sends
 * withdrawal requests, all through async Corretto calls. onViewCreated wires the views, puts the
 * LoadHelper in LOADING and calls loadBalance. A successful WalletResponse goes through setView,
 * which stores it in mResponse, picks the account type, then calls fillFields and
 * updateEditFields. Shared state is mResponse, mAccountType and mEditMode: fillFields reads the
 * first two to populate the fields, and updateEditFields reads the last two to enable and show
 * them. withdraw checks the input against mResponse before sending, then reloads the balance on
 * success.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartefen.main.R;
import com.gartefen.main.model.request.wallet.UpdateWithdrawDetailsRequest;
import com.gartefen.main.model.request.wallet.WalletRequest;
import com.gartefen.main.model.request.wallet.WithdrawRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.WalletResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularEditText;
import com.gartefen.main.view.RegularTextView;

public class WithdrawFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String ARG_SHOP = "arg_shop";
    private ShopResponse mShop;
    /**
     * Uses balanceDetails as its content view and the swipe layout as its progress view. Every
     * load result sets its mode.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();
    /**
     * Last wallet loaded; it is null until the first load succeeds, and both withdraw and
     * fillFields depend on it.
     */
    private WalletResponse mResponse;
    
    private RegularTextView availableWithdrawnCount;
    private RegularEditText withdrawCountEditText;
    
    private RegularButton editSaveButton;
    private RegularButton changeAccountButton;
    private RegularButton withdrawButton;
    
    private RegularTextView accountNumberLabel;
    private RegularEditText accountNumberEditText;
    
    private RegularTextView bankNameLabel;
    private RegularEditText bankNameEditText;
    
    private RegularTextView holderNameLabel;
    private RegularEditText holderNameEditText;
    
    private LinearLayout balanceDetails;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Starts as a bank account but is overwritten from the server's Alipay flag on each successful
     * load.
     */
    private AccountType mAccountType = AccountType.BANK_ACCOUNT;
    /**
     * True while the account detail fields are editable; only editSave toggles it.
     */
    private boolean mEditMode;
    
    
    public static Fragment newInstance() {
        WithdrawFragment fragment = new WithdrawFragment();
        return fragment;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        
        final Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);
        
        balanceDetails = (LinearLayout) rootView.findViewById(R.id.balanceDetails);
        availableWithdrawnCount = (RegularTextView) rootView.findViewById(R.id.availableWithdrawnCount);
        withdrawCountEditText = (RegularEditText) rootView.findViewById(R.id.withdrawCountEditText);
        accountNumberLabel = (RegularTextView) rootView.findViewById(R.id.accountNumberLabel);
        accountNumberEditText = (RegularEditText) rootView.findViewById(R.id.accountNumberEditText);
        bankNameLabel = (RegularTextView) rootView.findViewById(R.id.bankNameLabel);
        bankNameEditText = (RegularEditText) rootView.findViewById(R.id.bankNameEditText);
        holderNameLabel = (RegularTextView) rootView.findViewById(R.id.holderNameLabel);
        holderNameEditText = (RegularEditText) rootView.findViewById(R.id.holderNameEditText);
        editSaveButton = (RegularButton) rootView.findViewById(R.id.editSaveButton);
        changeAccountButton = (RegularButton) rootView.findViewById(R.id.changeAccountButton);
        withdrawButton = (RegularButton) rootView.findViewById(R.id.withdrawButton);
        
        ViewHelper.setDecimalInputFilter(withdrawCountEditText, 7, 2);
        editSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSave();
            }
        });
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccount();
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
        
        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        
        // The helper is configured and set to LOADING before the first request is sent.
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(balanceDetails);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        loadBalance();
        
    }
    
    
    /**
     * The first press enters edit mode and the second press saves. A bank account sends the
     * number, bank name and holder name, while an Alipay account sends only the number.
     */
    private void editSave() {
        if (!mEditMode) {
            mEditMode = !mEditMode;
            updateEditFields();
        } else {
            //Edit save
            String account = accountNumberEditText.getText().toString();
            String chinaBankName = bankNameEditText.getText().toString();
            String chinaBankHolderName = holderNameEditText.getText().toString();
            UpdateWithdrawDetailsRequest request = mAccountType == AccountType.BANK_ACCOUNT
                                                   ? new UpdateWithdrawDetailsRequest(account, chinaBankName, chinaBankHolderName)
                                                   : new UpdateWithdrawDetailsRequest(account);
            // Disabled while the request is in flight so the details cannot be sent twice; each of
            // the three callbacks re-enables it.
            editSaveButton.setEnabled(false);
            Corretto.sendAsync(request, new UiCallback() {
                @Override
                public void onSuccessMainThread(Object _response) {
                    AlertHelper.toast(R.string.withdraw_info_saved);
                    // Edit mode is left only after the server confirms, so on failure the fields
                    // stay editable for another try.
                    mEditMode = !mEditMode;
                    editSaveButton.setEnabled(true);
                    updateEditFields();
                }
                
                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    editSaveButton.setEnabled(true);
                    AlertHelper.serverErrorHandle(response);
                }
                
                @Override
                public void onNetworkErrorMainThread() {
                    editSaveButton.setEnabled(true);
                    AlertHelper.noNetworkToast();
                }
            });
        }
    }
    
    /**
     * Cycles the account type. Outside edit mode the fields are refilled from mResponse so the
     * number shown matches the new type; in edit mode the typed values are kept.
     */
    private void changeAccount() {
        mAccountType = mAccountType.next();
        if (!mEditMode) {
            fillFields();
        }
        updateEditFields();
    }
    
    /**
     * Text fields are enabled only in edit mode, and the change-account and withdraw buttons are
     * enabled only outside it. The bank name and holder rows show only for bank accounts.
     */
    private void updateEditFields() {
        boolean enable = mEditMode;
        boolean disable = !mEditMode;
        boolean bankAccount = mAccountType == AccountType.BANK_ACCOUNT;
        
        ViewHelper.setEnabled(enable, accountNumberEditText, bankNameEditText, holderNameEditText);
        ViewHelper.setEnabled(disable, changeAccountButton, withdrawButton);
        
        if (bankAccount) {
            ViewHelper.setVisible(View.VISIBLE, bankNameLabel, bankNameEditText, holderNameLabel, holderNameEditText);
        } else {
            ViewHelper.setVisible(View.GONE, bankNameLabel, bankNameEditText, holderNameLabel, holderNameEditText);
        }
        
        editSaveButton.setText(mEditMode ? R.string.save : R.string.edit);
        accountNumberLabel.setText(bankAccount ? R.string.bank_account_number : R.string.alipay_account);
    }
    
    /**
     * Rejects empty input and amounts above the withdrawable balance, then sends the amount string
     * unchanged. For example, with a balance of 100.00 an input of 150 fails and 100 passes.
     */
    private void withdraw() {
        final String amount = withdrawCountEditText.getText().toString();
        if (amount.isEmpty()) {
            AlertHelper.toast(R.string.error_empty_amount);
            KeyboardHelper.showKeyboard(withdrawCountEditText);
        } else {
            boolean validAmount = false;
            try {
                double val = Double.parseDouble(amount);
                // Both a parse failure and a still-null mResponse throw here. The catch leaves
                // validAmount false, so either case ends in the insufficient-funds toast.
                validAmount = val <= mResponse.getBalance().getWithdraw().getAmountVal();
            } catch (Exception ignore) {
            }
            if (!validAmount) {
                AlertHelper.toast(R.string.insufficient_funds);
                KeyboardHelper.showKeyboard(withdrawCountEditText);
            } else {
                
                
                Corretto.sendAsync(new WithdrawRequest(amount), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object _response) {
                        AlertHelper.toast(R.string.withdraw_successfully_finished);
                        // Reloads in UPDATING mode, the same way onRefresh does, so the reduced
                        // balance is fetched and shown.
                        mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
                        loadBalance();
                    }
                    
                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                    }
                    
                    @Override
                    public void onNetworkErrorMainThread() {
                        AlertHelper.noNetworkToast();
                    }
                });
                
            }
        }
        
        
    }
    
    private void loadBalance() {
        Corretto.sendAsync(new WalletRequest(), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object _response) {
                WalletResponse walletResponse = (WalletResponse) _response;
                // A null body is treated as a server error; casting null on the line above does
                // not throw.
                if (_response != null)
                    setView(walletResponse);
                else
                    mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
            }
            
            @Override
            public void onFailureMainThread(ErrorResponse response) {
                // The error response itself decides the helper's mode.
                mLoadHelper.setMode(response);
            }
            
            @Override
            public void onNetworkErrorMainThread() {
                mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
            }
        });
    }
    
    private void setView(WalletResponse response) {
        // Called before any of the getter chains below are read.
        response.fixNulls();
        
        mResponse = response;
        mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        // The server's Alipay flag decides the type, discarding any choice made earlier with
        // changeAccount.
        mAccountType = response.getWalletWithdrawDetail().isAlipayMode() ? AccountType.ALI_PAY_ACCOUNT : AccountType.BANK_ACCOUNT;
        
        fillFields();
        updateEditFields();
    }
    
    /**
     * Does nothing until a wallet has loaded.
     */
    private void fillFields() {
        if (mResponse != null) {
            String accountNumber = mAccountType == AccountType.BANK_ACCOUNT ? mResponse.getWalletWithdrawDetail().getChinaBankAccount() : mResponse.getWalletWithdrawDetail().getAlipayAccount();
            ViewHelper.setAmount(availableWithdrawnCount, mResponse.getBalance().getWithdraw(), true);
            
            // The typed amount is read before setAmount writes into the same field and is put back
            // afterwards, so a reload does not wipe the user's entry.
            String text = withdrawCountEditText.getText().toString();
            ViewHelper.setAmount(withdrawCountEditText, mResponse.getBalance().getWithdraw(), true);
            withdrawCountEditText.setText(text);
            
            accountNumberEditText.setText(accountNumber);
            bankNameEditText.setText(mResponse.getWalletWithdrawDetail().getChinaBankName());
            holderNameEditText.setText(mResponse.getWalletWithdrawDetail().getChinaBankHolderName());
        }
    }
    
    
    @Override
    public void onRefresh() {
        // In edit mode a reload would call fillFields and overwrite unsaved details, so the
        // refresh only returns the helper to RESULTS_LOADED.
        if (mEditMode) {
            mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        } else {
            mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
            loadBalance();
        }
    }
    
    
    private enum AccountType {
        BANK_ACCOUNT, ALI_PAY_ACCOUNT;
        
        
        /**
         * Returns the following constant, wrapping from the last back to the first. For example,
         * ALI_PAY_ACCOUNT has ordinal 1, and 1 + 1 equals the two values, so the index becomes 0
         * and the result is BANK_ACCOUNT.
         */
        public AccountType next() {
            int nextIndex = ordinal() + 1;
            if (nextIndex == values().length) nextIndex = 0;
            return values()[nextIndex];
        }
        
    }
}
