package q.rorbin.badgeview;

public final class R {

    private R() {

    }

    /**
     * 内部类
     */
    public static final class string {

        public static final int app_name = 2131952078;

        private string() {
        }
    }
}
