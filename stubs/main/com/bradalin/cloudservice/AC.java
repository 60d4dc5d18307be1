package com.bradalin.cloudservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACUserInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/**
 * Stand-in for the cloud SDK's entry point (AC). There is no network: init() starts a fresh
 * in-process cloud (ACCloud) that keeps accounts, files, feedback, activated devices and, per
 * account, the "scale" service's data. Every call does its work at once and then posts its
 * callback on the main looper, so callbacks come after the call returns, in call order.
 * Failures go to error(ACException) (codes in ACException; bad credentials give 3000 or more).
 *
 * No mail or SMS goes out: sendVerifyCode logs the code with android.util.Log, tag "AC",
 * message "verify code for NAME: CODE" (CODE is 6 digits, the message's last 6 characters).
 */
public class AC {
	public static final String TAG = "AC";

	public static Context context;
	static ACCloud sCloud = new ACCloud();

	public static void init(Context ctx, String majorDomain, long majorDomainId, int mode) {
		context = ctx;
		sCloud = new ACCloud();
		ACConfiguration.setMode(mode);
	}

	/** Sends a message to a service of the cloud; only the "scale" service exists. */
	public static void sendToService(String subDomain, final String serviceName, int serviceVersion,
			final ACMsg req, PayloadCallback<ACMsg> callback) {
		deliver(callback, new Work<ACMsg>() {
			@Override
			public ACMsg run() throws ACException {
				if (!"scale".equals(serviceName)) {
					throw new ACException(ACException.BAD_REQUEST, "no service " + serviceName);
				}
				return ScaleService.handle(sCloud.account(), req);
			}
		});
	}

	public static AccountMgr accountMgr() {
		return new AccountMgr();
	}

	public static FileMgr fileMgr() {
		return new FileMgr();
	}

	public static FeedbackMgr feedbackMgr() {
		return new FeedbackMgr();
	}

	public static DeviceMgr deviceMgr() {
		return new DeviceMgr();
	}

	interface Work<T> {
		T run() throws ACException;
	}

	static <T> void deliver(final PayloadCallback<T> callback, Work<T> work) {
		T result = null;
		ACException error = null;
		try {
			result = work.run();
		} catch (ACException e) {
			error = e;
		} catch (RuntimeException e) {
			// a malformed request, as a server would answer it
			error = new ACException(ACException.BAD_REQUEST, String.valueOf(e));
		}
		final T r = result;
		final ACException e = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (e != null) {
					callback.error(e);
				} else {
					callback.success(r);
				}
			}
		});
	}

	static void deliver(final VoidCallback callback, final Work<?> work) {
		deliver(new PayloadCallback<Object>() {
			@Override
			public void success(Object result) {
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void error(ACException e) {
				if (callback != null) {
					callback.error(e);
				}
			}
		}, new Work<Object>() {
			@Override
			public Object run() throws ACException {
				work.run();
				return null;
			}
		});
	}

	/** Accounts: by email or phone number as the name. */
	public static class AccountMgr {
		public void sendVerifyCode(final String name, int template, VoidCallback callback) {
			deliver(callback, new Work<Object>() {
				@Override
				public Object run() {
					String code = String.format("%06d", new Random().nextInt(1000000));
					sCloud.codes.put(name, code);
					Log.i(TAG, "verify code for " + name + ": " + code);
					return null;
				}
			});
		}

		public void checkVerifyCode(final String name, final String code, PayloadCallback<Boolean> callback) {
			deliver(callback, new Work<Boolean>() {
				@Override
				public Boolean run() {
					return code != null && code.equals(sCloud.codes.get(name));
				}
			});
		}

		public void checkExist(final String name, PayloadCallback<Boolean> callback) {
			deliver(callback, new Work<Boolean>() {
				@Override
				public Boolean run() {
					return sCloud.accounts.containsKey(name);
				}
			});
		}

		/** Creates the account under the email, or the phone if the email is empty, and logs in. */
		public void register(final String email, final String phone, final String password, String nickName,
				final String verifyCode, PayloadCallback<ACUserInfo> callback) {
			deliver(callback, new Work<ACUserInfo>() {
				@Override
				public ACUserInfo run() throws ACException {
					String name = email == null || email.isEmpty() ? phone : email;
					sCloud.useCode(name, verifyCode);
					if (sCloud.accounts.containsKey(name)) {
						throw new ACException(ACException.ACCOUNT_EXISTS, "account exists");
					}
					ACCloud.Account account = new ACCloud.Account(sCloud.accounts.size() + 1, password);
					sCloud.accounts.put(name, account);
					sCloud.current = account;
					return new ACUserInfo(account.id);
				}
			});
		}

		public void login(final String name, final String password, PayloadCallback<ACUserInfo> callback) {
			deliver(callback, new Work<ACUserInfo>() {
				@Override
				public ACUserInfo run() throws ACException {
					ACCloud.Account account = sCloud.accounts.get(name);
					if (account == null || !account.password.equals(password)) {
						throw new ACException(ACException.NO_ACCOUNT, "wrong user name or password");
					}
					sCloud.current = account;
					return new ACUserInfo(account.id);
				}
			});
		}

		public void resetPassword(final String name, final String password, final String verifyCode,
				PayloadCallback<ACUserInfo> callback) {
			deliver(callback, new Work<ACUserInfo>() {
				@Override
				public ACUserInfo run() throws ACException {
					ACCloud.Account account = sCloud.accounts.get(name);
					if (account == null) {
						throw new ACException(ACException.NO_ACCOUNT, "no account " + name);
					}
					sCloud.useCode(name, verifyCode);
					account.password = password;
					return new ACUserInfo(account.id);
				}
			});
		}
	}

	/** Files of the logged-in account: upload, download URL, download. */
	public static class FileMgr {
		public void uploadFile(final ACFileInfo info, final ProgressCallback progress, VoidCallback callback) {
			deliver(callback, new Work<Object>() {
				@Override
				public Object run() throws ACException {
					sCloud.account();
					try {
						sCloud.files.put(ACCloud.url(info), Files.readAllBytes(info.getFile().toPath()));
					} catch (IOException | RuntimeException e) {
						throw new ACException(ACException.BAD_REQUEST, "cannot read " + info.getFile());
					}
					return null;
				}
			});
		}

		public void getDownloadUrl(final ACFileInfo info, long expireTime, PayloadCallback<String> callback) {
			deliver(callback, new Work<String>() {
				@Override
				public String run() throws ACException {
					sCloud.account();
					String url = ACCloud.url(info);
					if (!sCloud.files.containsKey(url)) {
						throw new ACException(ACException.BAD_REQUEST, "no file " + url);
					}
					return url;
				}
			});
		}

		public void downloadFile(final File file, final String url, int openType, final ProgressCallback progress,
				VoidCallback callback) {
			deliver(callback, new Work<Object>() {
				@Override
				public Object run() throws ACException {
					byte[] data = sCloud.files.get(url);
					try {
						if (data == null) {
							throw new IOException("no file " + url);
						}
						Files.write(file.toPath(), data);
					} catch (IOException e) {
						throw new ACException(ACException.BAD_REQUEST, e.getMessage());
					}
					if (progress != null) {
						progress.progress(100);
					}
					return null;
				}
			});
		}
	}

	/** Feedback of the logged-in account. */
	public static class FeedbackMgr {
		public void submitFeedback(final ACFeedback feedback, VoidCallback callback) {
			deliver(callback, new Work<Object>() {
				@Override
				public Object run() throws ACException {
					sCloud.account().feedback.add(feedback);
					return null;
				}
			});
		}
	}

	/** Device activation: the cloud keeps each activated device's id and version. */
	public static class DeviceMgr {
		public void activateDevice(String subDomain, final ACDeviceActive device, VoidCallback callback) {
			deliver(callback, new Work<Object>() {
				@Override
				public Object run() throws ACException {
					if (device.getPhysicalDeviceId() == null) {
						throw new ACException(ACException.BAD_REQUEST, "no device id");
					}
					sCloud.activated.put(device.getPhysicalDeviceId(), device.getVersion());
					return null;
				}
			});
		}
	}
}
