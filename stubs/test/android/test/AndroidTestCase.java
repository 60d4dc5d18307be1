package android.test;

import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's old android.test.AndroidTestCase: runs a subclass's public test*()
 * methods under Robolectric, each after setUp(), with getContext() the application.
 */
@RunWith(AndroidTestCase.Runner.class)
public abstract class AndroidTestCase {

	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return testMethods(getTestClass().getJavaClass());
		}

		@Override
		protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
			return new HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return testMethods(getTestClass().getJavaClass());
				}
			};
		}

		static List<FrameworkMethod> testMethods(Class<?> testClass) {
			List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
			for (Method m : testClass.getMethods()) {
				if (m.getName().startsWith("test") && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())) {
					methods.add(new FrameworkMethod(m));
				}
			}
			return methods;
		}
	}

	@Before
	public final void runSetUp() throws Exception {
		setUp();
	}

	/**
	 * Only setUp is hooked in; unlike the platform class, which extends JUnit 3's TestCase, no
	 * tearDown runs after each test.
	 */
	protected void setUp() throws Exception {
	}

	public Context getContext() {
		return RuntimeEnvironment.getApplication();
	}
}
