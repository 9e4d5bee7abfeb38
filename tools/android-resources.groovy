// Run by gmavenplus in generate-sources (bindings: project, log).
// 1. every resolved .aar dependency (any scope) is unzipped to target/aars/<groupId>.<artifactId>;
//    the artifact is then re-pointed at its classes.jar and treated as a jar, so javac, kotlinc
//    and surefire see it on the classpath like any other dependency.
// 2. Debian's aapt2 (package aapt) compiles src/main/res and every aar's res/, links them against
//    /usr/share/android-framework-res/framework-res.apk into target/resources.ap_, and writes
//    R.java for our package plus each aar's package (--extra-packages) to target/generated-sources/aapt.
// 3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the
//    binary resources and the manifest are (same keys AGP writes).
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def build = new File(project.build.directory)
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def javaOut = new File(build, 'generated-sources/aapt')
def apk = new File(build, 'resources.ap_')
def flat = new File(build, 'aapt-flat')

def run = { List<String> cmd ->
  def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
  def out = p.inputStream.text
  if (p.waitFor() != 0) throw new IllegalStateException("failed (${p.exitValue()}): ${cmd.join(' ')}\n$out")
}
['aapt2', frameworkRes].each { tool ->
  if (tool.startsWith('/') ? !new File(tool).isFile()
      : !System.getenv('PATH').split(File.pathSeparator).any { new File(it, tool).canExecute() })
    throw new IllegalStateException("$tool missing: apt-get install -y aapt android-framework-res")
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'

def libRes = []      // [name, res dir], in Maven resolution order (nearest first)
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  def dir = new File(build, "aars/${a.groupId}.${a.artifactId}")
  def stamp = new File(dir, '.unpacked')
  if (!stamp.isFile() || stamp.text != a.file.path) {
    dir.deleteDir()
    new ZipFile(a.file).withCloseable { zip ->
      zip.entries().findAll { !it.directory }.each { e ->
        def f = new File(dir, e.name)
        f.parentFile.mkdirs()
        zip.getInputStream(e).withCloseable { f.bytes = it.bytes }
      }
    }
    stamp.text = a.file.path
  }
  def m = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
  if (m.find()) packages << m.group(1)
  def res = new File(dir, 'res')
  if (res.isDirectory() && res.list().length > 0) libRes << [dir.name, res]
  if (new File(dir, 'libs').list()) log.warn("${a}: libs/*.jar inside the aar are not put on the classpath")
  def classes = new File(dir, 'classes.jar')
  if (classes.isFile()) {
    a.file = classes
    a.artifactHandler = jarHandler
  }
}

// aapt2 compile (one zip of .flat files per res dir) + link. Overlays: later -R wins, so the
// aars go in reverse Maven order (nearest dependency last) and the module's own res/ last of all.
def appRes = new File(base, 'src/main/res')
def newest = ([manifest, new File(base, 'pom.xml')] + libRes.collect { it[1] } +
              (appRes.isDirectory() ? [appRes] + appRes.listFiles().toList() : [])).collect { File f ->
  f.isDirectory() ? ([f.lastModified()] + f.listFiles().collect { it.lastModified() }).max() : f.lastModified()
}.max()
if (!apk.isFile() || apk.lastModified() < newest || !javaOut.isDirectory()) {
  flat.deleteDir()
  flat.mkdirs()
  def inputs = []
  (libRes.reverse() + [['app', appRes]]).each { name, res ->
    def out = new File(flat, "${name}.zip")
    run(['aapt2', 'compile', '--dir', res.path, '-o', out.path])
    inputs += ['-R', out.path]
  }
  javaOut.deleteDir()
  javaOut.mkdirs()
  run(['aapt2', 'link', '-o', apk.path, '-I', frameworkRes, '--manifest', manifest.path,
       '--java', javaOut.path, '--output-text-symbols', new File(build, 'R.txt').path,
       '--auto-add-overlay', '--no-version-vectors', '--extra-packages', packages.unique().join(':')] + inputs)
  log.info("aapt2: linked ${libRes.size()} aar res dirs + src/main/res -> ${apk}; R for ${packages.unique().size()} aar packages")
}
project.addCompileSourceRoot(javaOut.path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
cfg.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_custom_package=${pkg}
"""

// stubs/: the stand-ins for outside code and servers (a second main source root); example/: the host's part, run as a test
def stubs = new File(base, 'stubs')
if (stubs.isDirectory()) project.addCompileSourceRoot(stubs.path)
def example = new File(base, 'example')
if (example.isDirectory()) project.addTestCompileSourceRoot(example.path)
