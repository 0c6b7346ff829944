/*
 * Forwards a platform's share action to the social service registered for the request's tag. The
 * dispatcher is built around a DefaultPlatform and acts for that platform's SharePlatform.
 */
package com.umeng.socialize.share;

import android.content.Context;

import com.umeng.socialize.core.SocialService;
import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.core.listener.PlatformActionHandler;

final class ActionDispatcher implements PlatformActionHandler
{

    ActionDispatcher(DefaultPlatform defaultplatform)
    {
        owner = defaultplatform;
    }

    @Override
    public final void handle(Context context, ShareRequest sharerequest, ActionListener listener)
    {
        // Of the request, only the tag is read, to select the service. owner.platform is read on
        // every call, so a change to the owner's platform affects later actions.
        SocialService.get(sharerequest.tag).performAction(context, owner.platform, listener);
    }

    private DefaultPlatform owner;
}
