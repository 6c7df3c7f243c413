/*
 * Checks two things. First, that c survives a parcel round trip, skips fields it does not know,
 * and fails when the recorded object end is wrong. Second, how client r drives a service: both
 * calls run on the executor and their results reach the l callback in submission order. When the
 * service throws RemoteException, each failure is logged under one tag, the upload answers false,
 * and the check answers nothing.
 */
package com.google.android.gms.f.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.a.ab;
import com.google.android.gms.common.internal.safeparcel.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
  /**
   * Holds callback results in arrival order. It is synchronized because the callbacks run on the
   * executor's thread, not the test thread.
   */
  private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
  /**
   * Records the thread each service method ran on, so the tests can show that the work left the
   * test thread.
   */
  private final List<Thread> serviceThreads = Collections.synchronizedList(new ArrayList<>());

  private final l callback = new l()
  {
    @Override
    public void a(com.google.android.gms.f.a.b result)
    {
      answers.add(result);
    }

    @Override
    public void a(boolean uploaded)
    {
      answers.add(uploaded);
    }
  };

  private static c readBack(Parcel parcel)
  {
    // Writing leaves the position at the end of the data, so it is rewound before CREATOR reads.
    parcel.setDataPosition(0);
    return (c) c.CREATOR.createFromParcel(parcel);
  }

  // runs both calls of r against the service on an executor and waits for them
  private void runBothCalls(com.google.android.gms.common.a.s service) throws InterruptedException
  {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    // A single-thread executor runs the two calls strictly in submission order, so the upload
    // answer always precedes the check answer.
    r client = new r(() -> service, executor);
    client.a("code-1", "email", callback);
    // The scope list holds "email" twice; the service receives a Set, so the result shows only
    // email and profile.
    client.a("ana@example.com", Arrays.asList("email", "email", "profile"), callback);
    // shutdown lets the queued calls finish. awaitTermination returns false if they take longer
    // than 5 s, which fails the assertion.
    executor.shutdown();
    assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
  }

  @Test
  public void requestReadsBackEqual()
  {
    c request = new c(1, new Account("ana@example.com", "com.google"), new ab[] {new ab("email"), new ab("profile")}, "client-7");
    Parcel parcel = Parcel.obtain();
    request.writeToParcel(parcel, 0);

    c read = readBack(parcel);
    assertEquals(1, read.a);
    assertEquals(request.a(), read.a());
    assertEquals(2, read.b().length);
    assertEquals("email", read.b()[0].a);
    assertEquals("profile", read.b()[1].a);
    assertEquals("client-7", read.c());
  }

  @Test
  public void unknownFieldIsSkipped()
  {
    Parcel parcel = Parcel.obtain();
    // Opens the object header and returns its position, which the closing call needs.
    int start = com.google.android.gms.common.internal.safeparcel.c.a(parcel);
    // Field 9 is one c does not read, so the reader must step over it by its recorded length.
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 9, "from a newer writer", false);
    // Field 4 is the one c() returns.
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 4, "client-7", false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, start);

    assertEquals("client-7", readBack(parcel).c());
  }

  @Test
  public void wrongObjectEndIsAnOverread()
  {
    Parcel parcel = Parcel.obtain();
    new c(1, null, null, "client-7").writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    // Reads the first int of the written object and writes it back 4 smaller, so the recorded end
    // no longer matches the data that follows.
    int size = parcel.readInt();
    parcel.setDataPosition(0);
    parcel.writeInt(size - 4);

    // The read is expected to throw safeparcel's b rather than return a c.
    assertThrows(b.class, () -> readBack(parcel));
  }

  @Test
  public void bothCallsRunOnTheExecutorAndAnswerTheCallback() throws Exception
  {
    runBothCalls(new com.google.android.gms.common.a.s()
    {
      @Override
      public com.google.android.gms.common.a.t a(String accountName, Set scopes)
      {
        serviceThreads.add(Thread.currentThread());
        // The flag is true only for the account name that runBothCalls sends.
        return new com.google.android.gms.common.a.t(accountName.equals("ana@example.com"), scopes);
      }

      @Override
      public boolean a(String authCode, String scope)
      {
        serviceThreads.add(Thread.currentThread());
        // Answers true only for the exact code and scope that runBothCalls uploads.
        return authCode.equals("code-1") && scope.equals("email");
      }
    });

    assertEquals(2, answers.size());
    // The upload was submitted first, so its boolean is the first answer.
    assertEquals(true, answers.get(0));
    com.google.android.gms.f.a.b result = (com.google.android.gms.f.a.b) answers.get(1);
    assertTrue(result.a);
    assertEquals(Set.of("email", "profile"), result.b);
    // Both service methods ran on the executor's thread, never on the test thread.
    assertNotEquals(Thread.currentThread(), serviceThreads.get(0));
    assertNotEquals(Thread.currentThread(), serviceThreads.get(1));
  }

  @Test
  public void remoteExceptionIsLoggedAndUploadAnsweredFalse() throws Exception
  {
    runBothCalls(new com.google.android.gms.common.a.s()
    {
      @Override
      public com.google.android.gms.common.a.t a(String accountName, Set scopes) throws RemoteException
      {
        throw new RemoteException("service died");
      }

      @Override
      public boolean a(String authCode, String scope) throws RemoteException
      {
        throw new RemoteException("service died");
      }
    });

    // Only the upload answers, with false; the failed check passes nothing to the callback.
    assertEquals(List.of(false), answers);
    // Each of the two failures is logged once under this tag.
    assertEquals(2, ShadowLog.getLogsForTag("SignInClientImpl").size());
  }
}
