/*
 * Collects a snapshot of the Eclipse workspace and hands it to UsageTracker as static values under
 * the "com.bea.workshop.common.usagetrack" id. report() first records the project count. It then
 * passes each open project through four ProjectInfoMap tallies: natures, facet versions, classpath
 * jar names and targeted runtimes. Next it walks the resource tree with ProjectFileInfo to count
 * files by extension, and finally tallies configured servers by type name. Every tally counts
 * duplicates through incrementMapEntry and is sent as key/count pairs, and empty maps or zero
 * counts are not sent.
 */
package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.ProtocolConstants;
import com.bea.workshop.common.usagetrack.stub.IStaticReporter;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.ServerCore;

/**
 * This class contains a call to report workspace data as static data. Data
 * collected are Eclipse Natures, Project Facets (e.g. jst.web) with their
 * versions, classpath jars, targeted server runtimes, configured servers, the
 * number of projects, the total number of files and a filecount of specific
 * file types.
 */

public class WorkspaceInfo implements IStaticReporter {

    /**
     * Shared key for servers whose type is null, so such servers are still counted, all under one
     * entry.
     */
    private final static String UNKNOWN_SERVER_NAME = "unknown server";

    /**
     * Collects the workspace data and reports it to the usage tracker
     */
    public void report() {
        IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = wsRoot.getProjects();
        // Counts every project, closed ones included, while the per-project tallies below look
        // only at open projects.
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.WORKSPACEINFO_PROJECTCOUNT, Integer.toString(projects.length));
        setProjectStrings(projects);
        ProjectFileInfo fileInfo = new ProjectFileInfo();
        try {
            // The visitor's return values decide how far the walk descends. A CoreException ends
            // the walk early, but whatever was counted up to then is still reported on the next
            // line.
            wsRoot.accept(fileInfo);
        }
        catch (CoreException ce) {
            // don't handle
        }
        fileInfo.setFileCounts();
        setServerStrings();
    }

    private void setProjectStrings(IProject[] projects) {
        // The maps are created on each call, so counts never carry over from an earlier report.
        ProjectInfoMap[] mapList = new ProjectInfoMap[] { new NatureMap(), new FacetMap(), new JarMap(), new ServerRuntimeMap() };
        for (IProject project : projects) {
            if (project.isOpen()) {
                // Each open project is offered to all four maps in turn, so one project can add to
                // every tally.
                for (ProjectInfoMap map : mapList) {
                    map.putProjectInfo(project);
                }
            }
        }
        for (ProjectInfoMap map : mapList) {
            // A map is sent only if it holds a key; ServerRuntimeMap can pass this test with
            // all-zero counts because its constructor seeds entries.
            if (map.size() > 0) {
                UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", map.getProtocolConstant(), mapToDelimitedString(map));
            }
        }
    }

    private void setServerStrings() {
        // Keys are server type display names, so two configured servers of the same type give one
        // entry with count 2.
        HashMap<String, Integer> sMap = new HashMap<String, Integer>();
        IServer[] servers = ServerCore.getServers();
        for (IServer server : servers) {
            String svrName = UNKNOWN_SERVER_NAME;
            IServerType serverType = server.getServerType();
            if (serverType != null) {
                svrName = serverType.getName();
            }
            incrementMapEntry(sMap, svrName);
        }
        if (sMap.size() > 0) {
            UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.WORKSPACEINFO_SERVERS, mapToDelimitedString(sMap));
        }
    }

    /*
     * Utility method to join the map entries into a delimited list of key/count pairs
     */
    private static String mapToDelimitedString(HashMap<String, Integer> fieldMap) {
        // Each entry becomes key, field separator, count, list separator, in HashMap iteration
        // order rather than insertion order.
        StringBuilder delimStrBuilder = new StringBuilder();
        for (Map.Entry<String, Integer> me : fieldMap.entrySet()) {
            delimStrBuilder.append(me.getKey());
            delimStrBuilder.append(ProtocolConstants.LIST_FIELD_SEPARATOR);
            delimStrBuilder.append(me.getValue().toString());
            delimStrBuilder.append(ProtocolConstants.LIST_SEPARATOR);
        }
        // The last character is cut to drop the trailing list separator; an empty map yields "".
        return (delimStrBuilder.length() > 0) ? delimStrBuilder.substring(0, delimStrBuilder.length() - 1) : "";
    }

    /**
     * Utility method to increment map entries for data that might be duplicated
     */
    protected static void incrementMapEntry(Map<String, Integer> map, String key) {
        // The first sighting of a key stores 1 and each later one adds 1, so a key seen three
        // times ends at 3.
        int countVal = 1;
        Integer count = map.get(key);
        if (null != count) {
            countVal = count.intValue() + 1;
        }
        map.put(key, new Integer(countVal));
    }

    /**
     * The map itself is the tally: subclasses fill it per project, and getProtocolConstant names
     * the tracker field it is sent under.
     */
    private static abstract class ProjectInfoMap extends HashMap<String, Integer> {
        public abstract void putProjectInfo(IProject p);

        public abstract String getProtocolConstant();

        protected void incrementEntry(String key) {
            // Null keys are dropped here, which matters for ServerRuntimeMap, whose getKey returns
            // null for runtimes with no components.
            if (key != null) {
                incrementMapEntry(this, key);
            }
        }
    }

    private static class NatureMap extends ProjectInfoMap {
        private NatureMap() {
            super();
        }

        /**
         * collates data for project nature metrics into an internal HashMap<String,
         * Integer>
         * @param nProject The Eclipse {@link IProject} to inspect
         */
        @Override
        public void putProjectInfo(IProject nProject) {
            IProjectDescription pDesc = null;
            try {
                // If the description cannot be read, this project adds no natures.
                pDesc = nProject.getDescription();
            }
            catch (CoreException ce) {
                // can't do anything if the Project Description can't be found.
                return;
            }
            for (String nID : pDesc.getNatureIds()) {
                incrementEntry(nID);
            }
        }

        @Override
        public String getProtocolConstant() {
            return ProtocolConstants.WORKSPACEINFO_NATURES;
        }
    }

    private static class FacetMap extends ProjectInfoMap {
        private FacetMap() {
            super();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void putProjectInfo(IProject fProject) {
            IFacetedProject ifProject;
            try {
                // A CoreException or a null result, checked below, leaves the facet tally
                // unchanged for this project.
                ifProject = ProjectFacetsManager.create(fProject);
            }
            catch (CoreException ce) {
                return;
            }
            if (null != ifProject) {
                Set pfSet = ifProject.getProjectFacets();
                if (null != pfSet) {
                    Iterator<IProjectFacetVersion> iter = getPFVSetIterator(pfSet);
                    while (iter.hasNext()) {
                        IProjectFacetVersion iPFV = iter.next();
                        // The key joins facet id and version with the field separator, so each
                        // version counts separately: jst.web at 2.4 and at 2.5 give two keys.
                        String key = iPFV.getProjectFacet().getId() + ProtocolConstants.LIST_FIELD_SEPARATOR + iPFV.getVersionString();
                        incrementEntry(key);
                    }
                }
            }
        }

        @Override
        public String getProtocolConstant() {
            return ProtocolConstants.WORKSPACEINFO_FACETS;
        }

        // suppress a Java 1.5 wrong type cast problem
        @SuppressWarnings("unchecked")
        private Iterator<IProjectFacetVersion> getPFVSetIterator(Set pfSet) {
            // getProjectFacets is handled as a raw Set here, so the iterator is cast unchecked to
            // the facet-version type.
            return pfSet.iterator();
        }
    }

    private static class JarMap extends ProjectInfoMap {
        private JarMap() {
            super();
        }

        @Override
        public void putProjectInfo(IProject jProject) {
            IClasspathEntry[] entries = null;
            try {
                // Resolved entries are read with unresolvable ones ignored; either caught
                // exception leaves this project out of the jar tally.
                entries = JavaCore.create(jProject).getResolvedClasspath(true);
            }
            catch (JavaModelException jme) {
                return;
            }
            catch (NullPointerException npe) {
                return;
            }
            for (IClasspathEntry entry : entries) {
                IPath path = entry.getPath();
                if (null != path) {
                    // Only the last path segment is kept, so jars with the same file name in
                    // different folders share one count. The ".jar" test is case-sensitive, so
                    // "lib.JAR" is skipped.
                    String pathStr = entry.getPath().lastSegment();
                    if (pathStr.endsWith(".jar")) {
                        incrementEntry(pathStr);
                    }
                }
            }
        }

        @Override
        public String getProtocolConstant() {
            return ProtocolConstants.WORKSPACEINFO_JARS;
        }
    }

    /**
     * Counts the server runtimes targeted by the projects, listing every known runtime
     */
    private static class ServerRuntimeMap extends ProjectInfoMap {
        public ServerRuntimeMap() {
            super();
            // Every known runtime that has components is seeded at 0, so runtimes that no project
            // targets still appear in the report.
            Set<IRuntime> allRuntimes = RuntimeManager.getRuntimes();
            for (IRuntime r : allRuntimes) {
                String key = getKey(r);
                if (key != null) {
                    put(key, 0);
                }
            }
        }

        @Override
        public void putProjectInfo(IProject sProject) {
            IFacetedProject ifProject;
            try {
                ifProject = ProjectFacetsManager.create(sProject);
            }
            catch (CoreException ce) {
                return;
            }
            if (null != ifProject) {
                Set<IRuntime> runtimes = ifProject.getTargetedRuntimes();
                for (IRuntime r : runtimes) {
                    // Runtimes without components give a null key, which incrementEntry ignores.
                    incrementEntry(getKey(r));
                }
            }
        }

        private static String getKey(IRuntime r) {
            StringBuilder key = new StringBuilder();
            List<IRuntimeComponent> rcList = r.getRuntimeComponents();
            if (rcList.isEmpty()) {
                return null;
            }
            for (IRuntimeComponent rc : rcList) {
                // Each component adds type id, separator, version, separator. Components A at 1.0
                // and B at 2.0 give A, 1.0, B and 2.0 joined by the field separator.
                key.append(rc.getRuntimeComponentType().getId()).append(ProtocolConstants.LIST_FIELD_SEPARATOR).append(rc.getRuntimeComponentVersion().getVersionString()).append(ProtocolConstants.LIST_FIELD_SEPARATOR);
            }
            // The trailing field separator is removed by cutting the last character.
            return (key.length() > 0) ? key.substring(0, key.length() - 1) : "";
        }

        @Override
        public String getProtocolConstant() {
            return ProtocolConstants.WORKSPACEINFO_SERVERRUNTIMES;
        }

    }

    /**
     * Inspects the File Type extensions on all Project Resources
     */
    private static class ProjectFileInfo implements IResourceVisitor {
        /**
         * These counters are filled during the resource walk and read by setFileCounts afterwards,
         * so one instance serves a single walk.
         */
        int javaCount = 0;
        int xmlCount = 0;
        int jspCount = 0;
        int htmCount = 0;
        int fileCount = 0;

        public boolean visit(IResource resource) {
            // Returning true for the root, projects and folders makes the walk descend into them;
            // files and other types return false, since they have no members to visit.
            switch (resource.getType()) {
                case (IResource.FILE): {
                    // A file without an extension has a null extension; the comparisons then fail,
                    // so it adds only to the total. Matching is case-sensitive, so "A.JAVA" is not
                    // counted as Java.
                    String extension = resource.getFileExtension();
                    if ("java".equals(extension)) {
                        javaCount++;
                    }
                    else if ("jsp".equals(extension)) {
                        jspCount++;
                    }
                    else if ("xml".equals(extension)) {
                        xmlCount++;
                    }
                    else if ("htm".equals(extension) || "html".equals(extension)) {
                        htmCount++;
                    }
                    // Every file adds to the total, whether or not its extension matched.
                    fileCount++;
                    break;
                }
                case (IResource.ROOT):
                case (IResource.FOLDER):
                case (IResource.PROJECT):
                    return true;
                default:
                    break;
            }
            return false;
        }

        void setFileCounts() {
            // Only nonzero counts are sent, so a file type missing from the workspace produces no
            // value.
            if (javaCount > 0) {
                UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_JAVA_FILECOUNT, javaCount);
            }
            if (htmCount > 0) {
                UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_HTML_FILECOUNT, htmCount);
            }
            if (jspCount > 0) {
                UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_JSP_FILECOUNT, jspCount);
            }
            if (xmlCount > 0) {
                UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_XML_FILECOUNT, xmlCount);
            }
            if (fileCount > 0) {
                UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_TOTAL_FILECOUNT, fileCount);
            }
        }
    }
}
