package com.bea.workshop.common.usagetrack;

/**
 * Define all the constants for the Usage Track protocol.
 * 
 * These don't have any particular order to them.
 * 
 *  
 */
public class   ProtocolConstants
{
    /**
     * Private, so this class only holds shared constants.
     */
    private ProtocolConstants()
    {
        // Cannot instantiate. Statics only.
    }


    /**
     * These fields are not final, so reads happen at run time and any assignment changes the value
     * for every user. The keys below are dotted paths that follow the element nesting in their
     * comments. Their spelling does not always match the element names: vm.vmversion and
     * systemspec are lower case. The EXTRAINFO_ keys start with runtime, workspace or language.
     * Use them exactly as written.
     */
    public static String LIST_SEPARATOR = ":";

    /**
     * Kept distinct from LIST_SEPARATOR so the two delimiters can be told apart in the same text.
     */
    public static String LIST_FIELD_SEPARATOR = ",";

    /**
     * The maximum length we allow for plugins to have before we truncate them
     * in our reporting of them.
     */
    public static int MAX_PLUGIN_NAME_LENGTH = 64;
    
    // maps to <systemGuid>
    public static String MESSAGEHEADER_SYSTEMGUID = "messageHeader.systemGuid";

    // maps to <workspaceGuid>
    public static String MESSAGEHEADER_WORKSPACEGUID = "messageHeader.workspaceGuid";

    // maps to <productVersion> under applicationInfo
    public static String APPLICATIONINFO_PRODUCTVERSION = "applicationInfo.productVersion";

    // maps to <productBuild> under applicationInfo
    public static String APPLICATIONINFO_PRODUCTBUILD = "applicationInfo.productBuild";

    // maps to <productName> under applicationInfo
    public static String APPLICATIONINFO_PRODUCTNAME = "applicationInfo.productName";

    // maps to <version> under applicationInfo/vm
    public static String APPLICATIONINFO_VM_VERSION = "applicationInfo.vm.version";

    // maps to <name> under applicationInfo/vm
    public static String APPLICATIONINFO_VM_NAME = "applicationInfo.vm.name";

    // maps to <vendor> under applicationInfo/vm
    public static String APPLICATIONINFO_VM_VENDOR = "applicationInfo.vm.vendor";

    // maps to <vmVersion> under applicationInfo/vm
    public static String APPLICATIONINFO_VM_VMVERSION = "applicationInfo.vm.vmversion";

    // maps to <os> under applicationInfo/systemSpec
    public static String APPLICATIONINFO_SYSTEMSPEC_OS = "applicationInfo.systemspec.os";

    // maps to <numProcessors> under applicationInfo/systemSpec
    public static String APPLICATIONINFO_SYSTEMSPEC_NUMPROCESSORS = "applicationInfo.systemspec.numProcessors";

    // maps to <memsize> under applicationInfo/systemSpec
    public static String APPLICATIONINFO_SYSTEMSPEC_MEMSIZE = "applicationInfo.systemspec.memsize";

    // maps to <features> under applicationInfo
    public static String APPLICATIONINFO_FEATURES = "applicationInfo.features";

    // maps to <projectCount> under workspaceInfo
    public static String WORKSPACEINFO_PROJECTCOUNT = "workspaceInfo.projectCount";

    // maps to <natures> under workspaceInfo
    public static String WORKSPACEINFO_NATURES = "workspaceInfo.natures";

    // maps to <facets> under workspaceInfo
    public static String WORKSPACEINFO_FACETS = "workspaceInfo.facets";

    // maps to <servers> under workspaceInfo
    public static String WORKSPACEINFO_SERVERS = "workspaceInfo.servers";

    // maps to <jars> under workspaceInfo
    public static String WORKSPACEINFO_JARS = "workspaceInfo.jars";
    
    // maps to <serverRuntimes> under workspaceInfo
    public static String WORKSPACEINFO_SERVERRUNTIMES = "workspaceInfo.serverRuntimes";
    
    // maps to <maxMemory> under runtime
    public static String EXTRAINFO_MAXMEMORY = "runtime.maxMemory";
    
    // maps to <totalMemory> under runtime
    public static String EXTRAINFO_TOTALMEMORY = "runtime.totalMemory";
    
    // maps to <memoryUsed> under runtime
    public static String EXTRAINFO_MEMUSED = "runtime.memoryUsed";
    
    // maps to <numOfJavaFiles> under workspace
    public static String EXTRAINFO_JAVA_FILECOUNT = "workspace.numOfJavaFiles";
    
    // maps to <numOfHtmlFiles> under workspace
    public static String EXTRAINFO_HTML_FILECOUNT = "workspace.numOfHtmlFiles";
    
    // maps to <numOfJspFiles> under workspace
    public static String EXTRAINFO_JSP_FILECOUNT = "workspace.numOfJspFiles";
    
    // maps to <numOfXmlFiles> under workspace
    public static String EXTRAINFO_XML_FILECOUNT = "workspace.numOfXmlFiles";
    
    // maps to <numOfAllFiles> under workspace
    public static String EXTRAINFO_TOTAL_FILECOUNT = "workspace.numOfAllFiles";
    
    // maps to <os> under language
    public static String EXTRAINFO_OS_LANGUAGE = "language.os";
    
    // maps to <eclipse> under language
    public static String EXTRAINFO_ECLIPSE_LANGUAGE = "language.eclipse";



}
