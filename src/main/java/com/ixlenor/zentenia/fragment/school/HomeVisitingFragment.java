/*
 * Declares an empty school fragment that only inherits BaseFragment's behaviour.
 */
package com.ixlenor.zentenia.fragment.school;

import com.ixlenor.zentenia.fragment.BaseFragment;

public class HomeVisitingFragment extends BaseFragment {

}
