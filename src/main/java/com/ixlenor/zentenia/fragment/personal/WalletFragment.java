/*
 * An empty fragment that adds nothing to BaseFragment.
 */
package com.ixlenor.zentenia.fragment.personal;

import com.ixlenor.zentenia.fragment.BaseFragment;

public class WalletFragment extends BaseFragment {
}
