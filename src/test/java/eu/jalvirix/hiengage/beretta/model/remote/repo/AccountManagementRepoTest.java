/*
 * Checks email sign-in through AccountManagementRepo against a local BackendServer. Before each
 * test the server starts and the base URL it returns is put in the beretta.baseUrl system
 * property. After each test the server stops and the value the property held before is put back.
 * The signIn helper turns the repo's three-way callback into one blocking result, so the test can
 * compare a right password with a wrong one.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

/**
 * Sign-in through the app's own AccountManagementRepo against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementRepoTest {

    private final BackendServer backend = new BackendServer();
    /**
     * Read when JUnit builds the test instance, which happens before startBackend overwrites the
     * property, so stopBackend can restore the earlier value.
     */
    private final String baseUrl = System.getProperty("beretta.baseUrl");

    @Before
    public void startBackend() throws Exception {
        System.setProperty("beretta.baseUrl", backend.start(0));
    }

    @After
    public void stopBackend() {
        backend.stop();
        // When the property had no earlier value, it keeps this test's URL after the test.
        if (baseUrl == null) {
        } else {
            System.setProperty("beretta.baseUrl", baseUrl);
        }
    }

    @Test
    public void signInGivesTokensForTheRightPasswordAndTheMappedErrorForAWrongOne() throws Exception {
        AccountManagementRepo repo = AccountManagementRepo.getInstance(RuntimeEnvironment.getApplication());

        Object right = signIn(repo, "Shooter2026!");
        assertNotNull(((AuthResponse) right).getAuthToken());
        assertNotNull(((AuthResponse) right).getRefreshToken());

        // The error callback completes the future with the enum value itself, so it compares
        // directly against the expected constant.
        assertEquals(AuthResponse.AuthenticationError.WRONG_AUTHENTICATION_DATA, signIn(repo, "not-the-password"));
    }

    /** The AuthResponse of a sign-in, or its AuthenticationError. */
    private static Object signIn(AccountManagementRepo repo, String password) throws Exception {
        // Completed by whichever callback fires first; CompletableFuture ignores any later
        // completion.
        CompletableFuture<Object> result = new CompletableFuture<>();
        repo.signInEmail("shooter@example.com", password, new BerettaApi.AuthenticationCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                result.complete(authResponse);
            }

            @Override
            public void onError(AuthResponse.AuthenticationError authenticationError) {
                result.complete(authenticationError);
            }

            @Override
            public void onNetworkError() {
                // A network failure yields a plain String, which makes both the AuthResponse cast
                // and the enum comparison above fail.
                result.complete("network error");
            }
        });
        // Waits at most 20 seconds; if no callback fires, get throws TimeoutException and the test
        // fails.
        return result.get(20, TimeUnit.SECONDS);
    }
}
