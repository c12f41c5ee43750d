// Android steps that Maven lacks, run at generate-sources (gmavenplus):
// 1. each AAR dependency is unpacked and put on the class path as its classes.jar (with libs/*.jar);
// 2. Debian's aapt compiles the app's and the AARs' res into target/resources.ap_ for Robolectric;
// 3. every library package gets its R class, with the ids of that one resource table.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def target = new File(project.build.directory)
def base = project.basedir
def appPackage = 'com.velvinia.app'

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

def mergeJars = { List<File> jars, File out ->
    def seen = [] as Set
    new ZipOutputStream(new FileOutputStream(out)).withCloseable { zo ->
        jars.each { j ->
            new ZipFile(j).withCloseable { z ->
                z.entries().each { e ->
                    if (e.directory || !seen.add(e.name)) return
                    zo.putNextEntry(new ZipEntry(e.name)); zo << z.getInputStream(e); zo.closeEntry()
                }
            }
        }
    }
}

// 1. AARs onto the class path
def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def jars = [new File(dir, 'classes.jar')].findAll { it.exists() } +
        (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    def jar = new File(dir, 'classpath.jar')
    if (!jar.exists()) mergeJars(jars, jar)
    a.file = jar
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    libs << dir
}

// 2. Resources: Debian's aapt is v1 with API 29's framework, so two things in the AARs' values are rewritten
def resDirs = []
libs.each { dir ->
    def res = new File(dir, 'res')
    if (!res.isDirectory() || !res.list()) return
    def out = new File(target, "aar-res/${dir.name}")
    out.deleteDir()
    res.eachFileRecurse { f ->
        if (f.directory) return
        def to = new File(out, f.path.substring(res.path.length()))
        to.parentFile.mkdirs()
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
            to.text = f.getText('UTF-8')
                .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
        } else {
            to.bytes = f.bytes
        }
    }
    resDirs << out
}

def activities = libs.collect { new File(it, 'AndroidManifest.xml') }.findAll { it.exists() }.collectMany { m ->
    (m.getText('UTF-8') =~ /(?s)<activity\b[^>]*\/>|<activity\b[^>]*>.*?<\/activity>/).collect { it }
}.collect { it.replace('${applicationId}', appPackage).replaceAll(/\s+tools:\w+="[^"]*"/, '') }
def manifest = new File(target, 'merged/AndroidManifest.xml')
manifest.parentFile.mkdirs()
manifest.text = new File(base, 'src/main/AndroidManifest.xml').getText('UTF-8')
    .replace('${applicationId}', appPackage)
    .replace('</application>', activities.join('\n') + '\n</application>')

def symbolsDir = new File(target, 'aapt')
def scratch = new File(target, 'aapt/java')
scratch.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', manifest.path, '-I', project.properties['framework.res'], '-S', new File(base, 'src/main/res').path] +
    resDirs.collectMany { ['-S', it.path] } +
    ['-F', new File(target, 'resources.ap_').path, '-J', scratch.path, '--output-text-symbols', symbolsDir.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// 3. R classes of the libraries, with the final table's ids
def parse = { File f ->
    def ids = [:], arrays = [:]
    f.eachLine { l ->
        def m = l =~ /^int\[\] styleable (\S+) \{(.*)\}/
        if (m) { arrays[m[0][1]] = m[0][2].split(',')*.trim().findAll { it }.collect { Long.decode(it) }; return }
        def p = l.split(' ')
        if (p.length == 4) ids[p[1] + " " + p[2]] = p[3]
    }
    [ids: ids, arrays: arrays]
}
def table = parse(new File(symbolsDir, 'R.txt'))

// android:lStar (API 31) was left out for aapt: it goes back into each styleable that declares it
libs.collect { new File(it, 'R.txt') }.findAll { it.exists() }.each { f ->
    f.eachLine { l ->
        def m = l =~ /^int styleable (\S+)_android_lStar \d+/
        def name = m ? m[0][1] : null
        if (!name || !table.arrays.containsKey(name) || table.ids.containsKey("styleable " + name + "_android_lStar")) return
        def children = table.ids.findAll { k, v -> k.startsWith("styleable ${name}_") }
            .collect { k, v -> [k, table.arrays[name][v as int]] }
        children << ["styleable " + name + "_android_lStar", 0x01010647L]
        children.sort { it[1] }
        table.arrays[name] = children.collect { it[1] }
        children.eachWithIndex { c, i -> table.ids[c[0]] = "$i" }
    }
}

def byPackage = [:].withDefault { [] as LinkedHashSet }
libs.each { dir ->
    def rtxt = new File(dir, 'R.txt')
    def mf = new File(dir, 'AndroidManifest.xml')
    if (!rtxt.exists() || rtxt.length() == 0 || !mf.exists()) return
    def pkg = (mf.getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
    if (pkg == appPackage) return
    rtxt.eachLine { l ->
        def p = l.split(' ')
        if (p.length >= 3) byPackage[pkg] << p[1] + " " + p[2]
    }
}
def rRoot = new File(target, 'generated-sources/r')
rRoot.deleteDir()
byPackage.each { pkg, symbols ->
    def types = new TreeMap<String, List<String>>()
    symbols.each { s ->
        def (type, name) = s.split(' ')
        if (type == 'styleable' && table.arrays.containsKey(name)) {
            types.computeIfAbsent(type) { [] } << "public static int[] $name = { ${table.arrays[name].collect { String.format('0x%08x', it) }.join(', ')} };"
        } else if (table.ids.containsKey(s)) {
            types.computeIfAbsent(type) { [] } << "public static int $name = ${table.ids[s]};"
        }
    }
    def src = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    types.each { type, fields ->
        src << "  public static final class $type {\n"
        fields.each { src << "    $it\n" }
        src << "  }\n"
    }
    src << "}\n"
    def out = new File(rRoot, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = src.toString()
}
