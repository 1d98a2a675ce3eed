package eu.jalvirix.hiengage.beretta.w5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.view.activity.*;
import eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.*;
import eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport.*;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.*;
import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class W5SmokeTest {
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        AuthResponse auth = StandIn.signIn(app);
        Session session = Session.getInstance(app);
        session.setUsername(StandIn.EMAIL);
        session.setAuthToken(auth.getAuthToken());
        session.setRefreshToken(auth.getRefreshToken());
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("beretta.baseUrl");
    }

    private void open(Class<? extends Activity> c, Intent i) {
        try {
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void all() {
        String only = System.getProperty("smoke", "");
        Class<?>[] cs = {EventsActivity.class, LoyaltyProgramActivity.class, TavHistoryPointDetailsActivity.class, AchievementDetailActivity.class,
            StoreLocatorActivity.class, DiagnosticActivity.class, DiagnosticActivityStep1.class, ImportableSessionsActivity.class, ImportableGestgareSessionsActivity.class};
        for (Class<?> c : cs) {
            if (!only.isEmpty() && !only.contains(c.getSimpleName())) continue;
            Intent i = new Intent(app, c);
            i.putExtra("EXTRA_ID", 10L);
            open((Class<? extends Activity>) c, i);
        }
    }

    @Test
    public void repos() throws Exception {
        try {
            eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel g = eu.jalvirix.hiengage.beretta.model.remote.repo.GamificationRepo.getInstance(app).getGamificationData().blockingGet();
            System.out.println("REPO g " + new com.google.gson.Gson().toJson(g));
            new eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.LoyaltyProgramActivity().manageGamificationResponseModel(g);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            Object t2 = eu.jalvirix.hiengage.beretta.model.remote.repo.LoyaltyProgramRepo.getInstance(app).getTavHistoryPointData("").blockingGet();
            System.out.println("REPO t " + new com.google.gson.Gson().toJson(t2));
            new eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.LoyaltyProgramActivity().manageTavHistoryPointModel((eu.jalvirix.hiengage.beretta.model.remote.response.TavHistoryPointModel) t2);
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
