/*
 * Supplies the invite code by passing the context saved in init to SceneListener, so init must run
 * before getInviteCode.
 */
package serviceimpl;

import android.content.Context;

import com.torlanex.jlongg.listener.SceneListener;
import com.jz.common.compat.service.IMobLinkSceneService;

public class MobLinkSceneService implements IMobLinkSceneService {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public boolean initClipInviteCode() {
        // Reports true unconditionally, doing no other work.
        return true;
    }

    @Override
    public String getInviteCode() {
        return SceneListener.getInvite_code(context);
    }
}
