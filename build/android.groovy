// Android build steps that Maven has no plugin for, run by gmavenplus in generate-sources:
// 1. every AAR dependency is unpacked to target/aar/<group>/<artifact>/ and its classes.jar becomes the artifact's file,
//    so the compiler and Surefire take it like any jar in its scope;
// 2. aapt2 compiles the libraries' and the app's resources and links them against Debian's framework table into
//    target/android/resources.ap_ (with the assets), writing the app's R (final ids) and R.txt;
// 3. an R class is written for each library package from its R.txt, with the ids of the linked table;
// 4. Robolectric is told where the manifest and the linked resources are (com/android/tools/test_config.properties).
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def androidDir = new File(target, 'android')
def genDir = new File(target, 'generated-sources/r')
def frameworkRes = project.properties['android.framework.res']
androidDir.mkdirs()

def run = { List<String> cmd ->
    def process = cmd.execute()
    def out = new StringBuffer()
    process.consumeProcessOutput(out, out)
    if (process.waitFor() != 0) {
        throw new RuntimeException("failed: ${cmd.join(' ')}\n${out}")
    }
}

// 1. unpack the AARs
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def libraries = []
project.artifacts.each { artifact ->
    if (artifact.type != 'aar') {
        return
    }
    def dir = new File(aarRoot, "${artifact.groupId}/${artifact.artifactId}")
    def stamp = new File(dir, '.version')
    if (!stamp.exists() || stamp.text != artifact.version) {
        dir.deleteDir()
        dir.mkdirs()
        new java.util.zip.ZipFile(artifact.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { entry ->
                def file = new File(dir, entry.name)
                file.parentFile.mkdirs()
                file.bytes = zip.getInputStream(entry).bytes
            }
        }
        stamp.text = artifact.version
    }
    def classes = new File(dir, 'classes.jar')
    artifact.file = classes
    artifact.artifactHandler = jarHandler
    if (artifact.scope in ['compile', 'runtime']) {
        libraries << dir
    }
}

// 2. resources: libraries first (in reverse dependency order), the app last so that it wins
def overlays = []
libraries.reverse().each { dir ->
    def res = new File(dir, 'res')
    def flata = new File(dir, 'res.flata')
    if (res.isDirectory() && res.list().length > 0) {
        if (!flata.exists()) {
            run(['aapt2', 'compile', '--dir', res.path, '-o', flata.path])
        }
        overlays << flata
    }
}
def appFlata = new File(androidDir, 'app-res.flata')
appFlata.delete()
run(['aapt2', 'compile', '--dir', new File(base, 'src/main/res').path, '-o', appFlata.path])
overlays << appFlata

genDir.deleteDir()
genDir.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(androidDir, 'resources.ap_')
def rTxt = new File(androidDir, 'R.txt')
def link = ['aapt2', 'link', '-o', apk.path, '-I', frameworkRes, '--manifest', manifest.path, '--java', genDir.path,
            '--auto-add-overlay', '--output-text-symbols', rTxt.path]
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) {
    link += ['-A', assets.path]
}
libraries.each { dir ->
    def libAssets = new File(dir, 'assets')
    if (libAssets.isDirectory()) {
        link += ['-A', libAssets.path]
    }
}
overlays.each { link += ['-R', it.path] }
run(link)

// 3. an R class for each library package, with the app's ids
def ids = [:]
rTxt.eachLine { line ->
    def parts = line.split(' ', 4)
    ids["${parts[1]} ${parts[2]}".toString()] = parts[3]
}
def packages = [:]
libraries.each { dir ->
    def symbols = new File(dir, 'R.txt')
    def libManifest = new File(dir, 'AndroidManifest.xml')
    if (!symbols.exists() || symbols.length() == 0 || !libManifest.exists()) {
        return
    }
    def pkg = (libManifest.text =~ /package="([^"]+)"/)[0][1]
    def entries = packages.get(pkg, new TreeMap())
    symbols.eachLine { line ->
        def parts = line.split(' ', 4)
        def value = ids["${parts[1]} ${parts[2]}".toString()]
        if (value != null) {
            entries.computeIfAbsent(parts[1], { new TreeMap() })[parts[2]] = [parts[0], value]
        }
    }
}
packages.each { pkg, types ->
    def out = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    types.each { type, fields ->
        out << "    public static final class ${type} {\n"
        fields.each { name, typed -> out << "        public static ${typed[0]} ${name} = ${typed[1]};\n" }
        out << "    }\n"
    }
    out << "}\n"
    def file = new File(genDir, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = out.toString()
}
project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

// 4. where Robolectric finds the manifest and the linked resources
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\n" +
        "android_custom_package=com.veldetra.sleepyalarm\n"
