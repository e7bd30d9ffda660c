// Stand-in for com.tbruyelle.rxpermissions2.RxPermissionsFragment of RxPermissions (served only from
// JitPack). The code names the class only to keep it out of page tracking; no one shows it here.
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.Fragment;

public class RxPermissionsFragment extends Fragment {
}
