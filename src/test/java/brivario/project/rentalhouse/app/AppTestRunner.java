package brivario.project.rentalhouse.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the replacement server (package server) and its SQLite driver loaded
 * outside the sandbox: one server per JVM, shared by every test, reached over loopback HTTP.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .doNotAcquirePackage("org.sqlite.")
                // The WeChat SDK's old bytecode fails verification once instrumented.
                .doNotInstrumentPackage("com.tencent.mm.opensdk")
                .build();
    }
}
