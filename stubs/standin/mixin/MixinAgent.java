// Stand-in for the loader's mixin step: applies the mixin configs neoforge.mods.toml names to classes as they load.
package standin.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/llamalad7/mixinextras/", "com/google/", "standin/mixin/");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        configs().forEach(Mixins::addConfiguration);
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || SKIPPED.stream().anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    return AgentService.transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable error) {
                    // The JVM drops a transformer's exception (and takes an empty result as "unchanged"); in the
                    // game a failed mixin stops the start, so here the class fails to load (ClassFormatError).
                    error.printStackTrace();
                    return new byte[1];
                }
            }
        });
    }

    /** The `config` entries of the `[[mixins]]` tables in the mod's neoforge.mods.toml, as the loader reads them. */
    private static List<String> configs() throws IOException {
        try (BufferedReader toml = new BufferedReader(new InputStreamReader(
                ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8))) {
            boolean mixins = false;
            List<String> configs = new ArrayList<>();
            for (String line : toml.lines().map(String::strip).toList()) {
                if (line.startsWith("[")) {
                    mixins = line.equals("[[mixins]]");
                } else if (mixins && line.startsWith("config")) {
                    configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
            }
            return configs;
        }
    }
}
