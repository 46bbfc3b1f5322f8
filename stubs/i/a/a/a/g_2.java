// Stand-in for the showcase library's MaterialShowcaseView under the obfuscated name the sources
// use: one step, its target, text and dismiss label.
package i.a.a.a;

import android.app.Activity;
import android.view.View;

public final class g_2 {
    final View target;
    final String content;
    final String dismissText;

    g_2(View target, String content, String dismissText) {
        this.target = target;
        this.content = content;
        this.dismissText = dismissText;
    }

    /** Builder */
    public static final class d_2 {
        private View target;
        private String content;
        private String dismissText;

        public d_2(Activity activity) {
        }

        /** setTarget */
        public d_2 f(View target) {
            this.target = target;
            return this;
        }

        /** setDismissText */
        public d_2 c(String text) {
            dismissText = text;
            return this;
        }

        /** setContentText */
        public d_2 b(String text) {
            content = text;
            return this;
        }

        /** setShape */
        public d_2 e(i.a.a.a.m.d_2 shape) {
            return this;
        }

        /** build */
        public g_2 a() {
            return new g_2(target, content, dismissText);
        }
    }
}
