package com.belraria.videodownloader;

import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import org.junit.Before;
import org.junit.Test;

public class T4DebugTest extends AppTest {
    @Before
    public void freshDb() throws Exception {
        System.out.println("DBG before " + DbHelper.db.getDatabase().getPath() + " " + DbViewModel.sharedInstance().getParamValue("zz"));
        java.lang.reflect.Field f = org.xutils.x.Ext.class.getDeclaredField("app");
        f.setAccessible(true);
        f.set(null, app);
        DbHelper.db.close();
        DbHelper.initDb();
        System.out.println("DBG after " + DbHelper.db.getDatabase().getPath() + " " + DbViewModel.sharedInstance().getParamValue("zz"));
    }
    @Test
    public void a() throws Exception {
        DbViewModel.sharedInstance().updateSystemParam("zz", "a");
    }
    @Test
    public void b() throws Exception {
        DbViewModel.sharedInstance().updateSystemParam("zz", "b");
    }
}
