package com.gartefen.main.fragment;

import android.support.v4.app.Fragment;

/**
 * Its simple name labels the back-stack entry under which AuthPreviewFragment opens the sign-in
 * stack (AuthFragment); nothing shows this fragment itself.
 */
public class AuthSelectFragment extends Fragment {
}
