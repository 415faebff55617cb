/*
 * Implements the group network layer on the JEUS IO endpoint library, keeping a registry of known
 * peers by instance name. initialize reads the configuration into fields and builds the local
 * PeerID from the bind address (or the first local address) and the TCP port. It then creates the
 * thread pool, exports a shared one-port server if none exists, and builds the endpoint with this
 * object as its connection-listener factory. start exports the endpoint and builds the TCP and
 * multicast senders that send and broadcast route through; stop tears them down, so initialize
 * must come before start. Peers seen in incoming messages go into peerIDMap, and socketStreamMap
 * maps each connection to an instance name so removeRemotePeer can drop that peer later.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.Utility;
import com.sun.enterprise.mgmt.ConfigConstants;
import com.sun.enterprise.mgmt.transport.AbstractNetworkManager;
import com.sun.enterprise.mgmt.transport.BlockingIOMulticastSender;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageSender;
import com.sun.enterprise.mgmt.transport.MulticastMessageSender;
import com.sun.enterprise.mgmt.transport.NetworkUtility;
import com.sun.enterprise.mgmt.transport.ShoalMessageSender;
import com.sun.enterprise.mgmt.transport.VirtualMulticastSender;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.util.PooledExecutorFactory;
import jeus.util.oneport.OnePortServer;

/**
 * The JEUS network manager (using the JEUS IO lib)
 */
public class JeusNetworkManager 
    extends AbstractNetworkManager
    implements ConnectionListenerFactory
{
    
    private static final Logger LOG = JeusUtil.getLogger();
    
    //
    // map for peer id 
    //
    private final ConcurrentHashMap <String, PeerID<NodeInfo>> peerIDMap = new ConcurrentHashMap <String, PeerID<NodeInfo>> ();
    /**
     * Reverse index from connection to instance name, filled only when an incoming message's
     * piggyback map carries its SocketStream; read by removeRemotePeer.
     */
    private final Map <SocketStream, String> socketStreamMap = new ConcurrentHashMap <SocketStream, String> ();

    /**
     * Written only inside the synchronized start and stop, but read without locking by send,
     * broadcast and the getters, hence volatile.
     */
    private volatile boolean running;

    // message sender
    private MessageSender tcpSender;
    /**
     * After start this refers to the same object as tcpSender.
     */
    private MessageSender udpSender;
    private MulticastMessageSender multicastSender;

    private String host;
    private int tcpPort;
    private int multicastPort;
    private String multicastAddress;
    private String networkInterfaceName;

    /**
     * Defaults are 5000 and 60000; readTimeout is also the one-port server's read timeout and how
     * long isConnected waits for a ping reply.
     */
    private int connectionTimeout;
    private int readTimeout;

    /**
     * Used only by the non-blocking IO creator; defaults are 10 MiB (10485760) and 3 MiB
     * (3145728).
     */
    private int writeBufferLimitByte;
    private int writeBufferRestartByte;
    private boolean useNonBlockingIO;

    private boolean useSSL;
    /**
     * Passed to the endpoint only when useSSL is true.
     */
    private SSLContext sslContext;

    private int maxPoolSize;
    private int corePoolSize;
    private long keepAliveTime;

    private int multicastPacketSize;
    
    /**
     * Comma-separated entries of the form host:port|instanceName; if start can parse at least one,
     * multicast is replaced by VirtualMulticastSender.
     */
    private String virtualMulticastList;

    private Endpoint endpoint;
    private Executor executor;

    /**
     * True only when this manager exported the one-port server itself, so stop unexports it only
     * in that case.
     */
    private boolean lazyOnePortServer;
    
    /**
     * Key under which the piggyback map given to beforeDispatchingMessage may carry the message's
     * SocketStream.
     */
    static public final String MESSAGE_SOCKET_STREAM_KEY_TAG = "socketStreamKey";

    
    /**
     * configure by property information.
     */
    private void configure(Map properties) 
    {
        
        // A null host means no bind address: initialize then picks a local address for the peer
        // id, and checkOnePortServer binds to the wildcard address.
        host = Utility.getStringProperty(
            ConfigConstants.BIND_INTERFACE_ADDRESS.toString(), null, properties);
        
        // TCP and multicast ports both default to 9090.
        tcpPort = Utility.getIntProperty(
            JeusConfigConstants.TCPPORT.toString(), 9090, properties);
        
        multicastPort = Utility.getIntProperty(
            ConfigConstants.MULTICASTPORT.toString(), 9090, properties);
        multicastAddress = Utility.getStringProperty(
            ConfigConstants.MULTICASTADDRESS.toString(), "230.30.1.1", properties);
        
        networkInterfaceName = Utility.getStringProperty(
            JeusConfigConstants.BIND_INTERFACE_NAME.toString(), null, properties);

        connectionTimeout = Utility.getIntProperty(
            JeusConfigConstants.CONNECTION_TIMEOUT.toString(), 5000, properties);
        
        readTimeout = Utility.getIntProperty(
            JeusConfigConstants.READ_TIMEOUT.toString(), 60000, properties);
        
        writeBufferLimitByte = Utility.getIntProperty(
            JeusConfigConstants.WRITE_BUFFER_LIMIT_BYTE.toString(), 1024*1024*10, properties);

        writeBufferRestartByte = Utility.getIntProperty(
            JeusConfigConstants.WRITE_BUFFER_RESTART_BYTE.toString(), 1024*1024*3, properties);

        useNonBlockingIO = Utility.getBooleanProperty(
            JeusConfigConstants.USE_NON_BLOCKING_IO.toString(), true, properties);

        useSSL = Utility.getBooleanProperty(
            JeusConfigConstants.USE_SSL.toString(), false, properties);
        
        // The SSL context is taken from the properties map first, then from the system property;
        // only a value that is an SSLContext instance is kept, anything else or nothing gives
        // null.
        Object obj = null;
        if (properties != null) {
            obj = properties.get(JeusConfigConstants.SSL_CONTEXT.toString());
        }
        if(obj == null) {
            obj = System.getProperty(JeusConfigConstants.SSL_CONTEXT.toString());
        }
        if(obj instanceof SSLContext) {
            sslContext = (SSLContext)obj;
        } else {
            sslContext = null;
        }

        maxPoolSize = Utility.getIntProperty(
            JeusConfigConstants.MAX_POOLSIZE.toString(), 50, properties);

        corePoolSize = Utility.getIntProperty(
            JeusConfigConstants.CORE_POOLSIZE.toString(), 20, properties);

        keepAliveTime = Utility.getLongProperty(
            JeusConfigConstants.KEEP_ALIVE_TIME.toString(), 60000L, properties);

        // Default multicast packet size is 65536 bytes.
        multicastPacketSize = Utility.getIntProperty(
            ConfigConstants.MULTICAST_PACKET_SIZE.toString(), 65536, properties);
        
        virtualMulticastList = Utility.getStringProperty(
                JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString(), null, properties);

    }
    
    /**
     * initialize.
     */
    public void initialize(String groupName, String instanceName, Map configProperties) 
        throws IOException
    {
        // Must run first, because the peer id below uses host and tcpPort and the pool and
        // endpoint use the other fields.
        configure(configProperties);

        //
        // create peer id.
        //
        if (localPeerID == null) {
            // The local peer id is built only once; a repeated initialize keeps the existing id.
            String uniqueHost = host;
            if (uniqueHost == null) {
                // Tries NetworkUtility.getFirstInetAddress with false, then with true, and fails
                // with IOException if neither finds an address.
                InetAddress firstInetAddress = NetworkUtility.getFirstInetAddress(false);
                if (firstInetAddress == null) {
                    firstInetAddress = NetworkUtility.getFirstInetAddress(true);
                }
                if (firstInetAddress == null) {
                    throw new IOException("can not find a first InetAddress");
                }
                uniqueHost = firstInetAddress.getHostAddress();
            }
            if (uniqueHost == null) {
                throw new IOException("can not find an unique host");
            }

            // For group "g1" and instance "i1" the virtual id is "g1-i1"; virtual multicast
            // entries build theirs the same way.
            String virtualID = groupName + "-" + instanceName;
            localPeerID = new PeerID<NodeInfo>(new NodeInfo(uniqueHost, tcpPort, virtualID), groupName, instanceName);
            // Registering the local peer lets getPeerID return it for this instance's own name.
            peerIDMap.put(instanceName, localPeerID);
            
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "local peer id = " + localPeerID);
            }
        }

        //
        // thread pool.
        //
        String name = "GMSJEUSNetworkManager-" + groupName + "-" + instanceName + "-executor";
        // The pool is shared by the multicast sender and every connection listener created by
        // createConnectionListener.
        executor = PooledExecutorFactory.createThreadPoolExecutor(
            name, corePoolSize, maxPoolSize, keepAliveTime);

        checkOnePortServer();

        //
        // create endpoint.
        //
        endpoint = new Endpoint(
            name, 
            (useNonBlockingIO) ? 
                JeusIOComponentCreator.createNIOCreator("IO-" + name, writeBufferLimitByte, writeBufferRestartByte) :
                JeusIOComponentCreator.createBlockingCreator("IO-" + name, 0), 
            (NodeInfo)localPeerID.getUniqueID(), 
            new ContentHandlerCreator(),
            this, 
            (useSSL) ? sslContext : null);
        
    }
    
    /**
     * OnePortServer.getInstance(false) returning null means no server exists yet, so one is
     * exported on host:tcpPort, or on the wildcard address with tcpPort when host is null, and the
     * flag records ownership.
     */
    private void checkOnePortServer()
        throws IOException
    {
        OnePortServer onePortServer = OnePortServer.getInstance(false);
        if (onePortServer == null) {
            lazyOnePortServer = true;
            InetSocketAddress inetSocketAddress = null;
            if (host != null) {
                inetSocketAddress = new InetSocketAddress(host, tcpPort);
            } else {
                inetSocketAddress = new InetSocketAddress(tcpPort);
            }
            OnePortServer.export(
                inetSocketAddress, 
                -1, 
                corePoolSize, 
                maxPoolSize, 
                keepAliveTime, 
                readTimeout);
        }
    }
    
    /**
     * start the network mechanism.
     */
    @Override
    public synchronized void start() 
        throws IOException
    {
        // Repeated calls are no-ops while running.
        if (running) {
            return;
        }

        super.start();

        // The endpoint is exported before the senders are built, because the TCP sender wraps it.
        endpoint.export();
        
        //
        // message sender.
        //
        tcpSender = new JeusEndpointWrapper(endpoint, connectionTimeout, readTimeout, this.localPeerID);
        // UDP transport is served by the same endpoint wrapper as TCP.
        udpSender = tcpSender;
        
        // A null or empty virtual list selects the blocking-IO multicast sender.
        List<PeerID> virtualPeerIdList = getVirtualPeerIDList(virtualMulticastList);
        if (virtualPeerIdList != null && ! virtualPeerIdList.isEmpty()) {
            multicastSender = new VirtualMulticastSender(
                host, multicastAddress, multicastPort, networkInterfaceName, multicastPacketSize, 
                this.localPeerID, this.executor, this, virtualPeerIdList);
        }
        else {
            multicastSender = new BlockingIOMulticastSender(
                host, multicastAddress, multicastPort, networkInterfaceName, multicastPacketSize, 
                this.localPeerID, this.executor, this);
        }
        if (tcpSender != null) {
            tcpSender.start();
        }
        if (udpSender != null) {
            udpSender.start();
        }
        if (multicastSender != null) {
            multicastSender.start();
        }

        //
        // message listeners.
        //
        PingMessageListener pingListener = new PingMessageListener();
        addMessageListener(pingListener);
        
        // Set last, so send and broadcast keep rejecting calls until every sender has been
        // started.
        running = true;
    }
    
    /**
     * Returns null when no list is configured; otherwise a possibly empty list in which entries
     * that fail to parse are logged and skipped.
     */
    private List<PeerID> getVirtualPeerIDList(String virtualMulticastList)
    {
        if (virtualMulticastList == null)
            return null;
        
        LOG.config("VIRTUAL_MULTICAST_LIST = " + virtualMulticastList);
        List<PeerID> virtualPeerIdList = new ArrayList<PeerID>();
        
        // "h1:9090|a,h2:9091|b" is split into two entries; a string whose only comma is at
        // position 0 is parsed as a single entry instead.
        if (virtualMulticastList.indexOf(",") > 0) {
            String[] addresses = virtualMulticastList.split(",");
            if (addresses.length > 0) {
                for (String multicastInfo: addresses) {
                    PeerID peerID = getPeerIDFromVirtualMulticast(multicastInfo);
                    if (peerID != null) {
                        virtualPeerIdList.add(peerID);
                        LOG.config("VIRTUAL_MULTICAST = " + multicastInfo + ", Converted PeerID = " + peerID);
                    }
                    else {
                        if (LOG.isLoggable(Level.CONFIG))
                            LOG.log(Level.CONFIG, "failed to parse the virtual multicast (" + multicastInfo + ")");
                    }
                }
            }
        }
        else {
            PeerID peerID = getPeerIDFromVirtualMulticast(virtualMulticastList);
            if (peerID != null) {
                virtualPeerIdList.add(peerID);
                LOG.config("VIRTUAL_MULTICAST = " + virtualMulticastList + ", Converted PeerID = " + peerID);
            }
            else {
                if (LOG.isLoggable(Level.CONFIG))
                    LOG.log(Level.CONFIG, "failed to parse the virtual multicast (" + virtualMulticastList + ")");
            }
        }
            
        return virtualPeerIdList;
    }
    
    /**
     * parses an entry of the form host:port|instanceName.
     */
    private PeerID<NodeInfo> getPeerIDFromVirtualMulticast(String virtualMulticast)
    {
        if (virtualMulticast == null)
            return null;
        
        String groupName = localPeerID.getGroupName();
        
        int index = virtualMulticast.lastIndexOf('|');
        // Rejects a missing '|', a '|' at the start, or a '|' as the last character (empty
        // instance name).
        if (index <= 0 || (index + 1 >= virtualMulticast.length()))
            return null;
        
        String instanceName = virtualMulticast.substring(index + 1);
        String virtualID = groupName + "-" + instanceName;

        int index2 = virtualMulticast.lastIndexOf(':');
        if (index2 <= 0)
            return null;
        
        // Rejects an empty port, and a ':' that appears only after '|'.
        if (index <= index2 + 1)
            return null;
        
        String portString = virtualMulticast.substring(index2 + 1, index);
        int port = -1;
        try {
            port = Integer.parseInt(portString);
        } catch (NumberFormatException e) {
        }
        // Non-numeric, zero and negative ports all end as null.
        if (port <= 0)
            return null;
        
        // The host is everything before the last ':', so any earlier colons stay in it.
        String host = virtualMulticast.substring(0, index2);
        
        return new PeerID<NodeInfo>(new NodeInfo(host, port, virtualID), groupName, instanceName);
    }
    
    /**
     * stop the network mechanism.
     */
    @Override
    public synchronized void stop() 
        throws IOException
    {
        if (!running) {
            return;
        }
        // Cleared before teardown so that concurrent send and broadcast calls fail at once.
        running = false;

        super.stop();
        
        if (tcpSender != null) {
            tcpSender.stop();
        }
        if (udpSender != null) {
            udpSender.stop();
        }
        if (multicastSender != null) {
            multicastSender.stop();
        }
        
        // Clears every registry entry, including the local peer put there by initialize.
        peerIDMap.clear();
        socketStreamMap.clear();
        
        endpoint.unexport();

        // A one-port server exported by someone else is left running.
        if (lazyOnePortServer) {
            OnePortServer.unexport();
        }
    }

    /**
     * Records the message's source peer and, when the piggyback map holds a SocketStream under
     * MESSAGE_SOCKET_STREAM_KEY_TAG, ties that connection to the peer.
     */
    protected void beforeDispatchingMessage(MessageEvent messageEvent, Map piggyback)
    {
        if (messageEvent == null) {
            return;
        }
        SocketStream socketStream = null;
        if (piggyback != null) {
            Object value = piggyback.get(MESSAGE_SOCKET_STREAM_KEY_TAG);
            if (value instanceof SocketStream) {
                socketStream = (SocketStream)value;
            }
        }
        addRemotePeer(messageEvent.getSourcePeerID(), socketStream);
    }

    protected void afterDispatchingMessage(MessageEvent messageEvent, Map piggyback)
	{
	}

    /**
     * Ignores null, the local peer, a peer without an instance name and a peer whose unique id is
     * not a NodeInfo.
     */
    private void addRemotePeer(PeerID peerID, SocketStream socketStream)
    {
        if (peerID == null) {
            return;
        }
        
        if (peerID.equals(localPeerID)) {
            // for myself.
            return;
        }
    
        String instanceName = peerID.getInstanceName();

        if (instanceName != null) {
            if (peerID.getUniqueID() instanceof NodeInfo) {
                // putIfAbsent keeps the first PeerID seen for an instance name; a later one with
                // another address does not replace it until it is removed.
                PeerID prev = peerIDMap.putIfAbsent(instanceName, peerID);
                if (prev == null) {
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.fine("addRemotePeer: "+instanceName+" peerId:"+peerID);
                    }
                }
                if (socketStream != null) {
                    // The connection mapping is refreshed even when the peer was already
                    // registered.
                    socketStreamMap.put(socketStream, instanceName);
                }
            }
        }
    }
    
    /**
     * Same registration as the private variant but with no connection, so a peer added only this
     * way is never removed by removeRemotePeer, only by removePeerID or stop.
     */
    public void addRemotePeer(PeerID peerID)
    {
        if (peerID == null) {
            return;
        }
        
        if (peerID.equals(localPeerID)) {
            // for myself.
            return;
        }
    
        String instanceName = peerID.getInstanceName();

        if (instanceName != null) {
            if (peerID.getUniqueID() instanceof NodeInfo) {
                PeerID prev = peerIDMap.putIfAbsent(instanceName, peerID);
                if (prev == null) {
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.fine("addRemotePeer: "+instanceName+" peerId:"+peerID);
                    }
                }
            }
        }
    }    

    /**
     * Removes the connection's mapping and the peer registered under the same instance name.
     */
    public void removeRemotePeer(SocketStream socketStream)
    {
        if (socketStream == null) {
            return;
        }
        String instanceName = socketStreamMap.remove(socketStream);
        if (instanceName != null) {
            peerIDMap.remove(instanceName);
        }
    }
    
    // ----- message sender ------------------------------------------------------

    /**
     * send a message to a peer.
     *
     * @param peerID the peer id
     * @return the message is sent
     */
    public boolean send(PeerID peerID, Message message)
            throws IOException
    {
        if (! running) {
            throw new IOException("network manager is not running");
        }
        // Reads the field once so a concurrent stop cannot change the sender between the null
        // check and the call.
        MessageSender sender = tcpSender;
        if (sender == null) {
            throw new IOException("message sender is not initialized");
        }
        return sender.send(peerID, message);
    }

    /**
     * broadcast a message to a peer group.
     *
     * @return the message is sent
     */
    public boolean broadcast(Message message)
            throws IOException
    {
        if (! running) {
            throw new IOException("network manager is not running");
        }
        MulticastMessageSender sender = multicastSender;
        if (sender == null) {
            throw new IOException("multicast message sender is not initialized");
        }
        return sender.broadcast(message);
    }

    // ------ unique id ---------------------------------------------------------

    public PeerID getPeerID(String instanceName)
    {
        // Null or unknown names return PeerID.NULL_PEER_ID, never null.
        PeerID peerID = null;
        if (instanceName != null) {
            peerID = peerIDMap.get(instanceName);
        }
        if (peerID == null) {
            peerID = PeerID.NULL_PEER_ID;
        }
        return peerID;
    }

    /**
     * Removes whatever is mapped under the instance name, even if it is a different PeerID object;
     * socketStreamMap entries for that name stay.
     */
    public void removePeerID(PeerID peerID)
    {
        if (peerID == null) {
            return;
        }
        String instanceName = peerID.getInstanceName();
        if (instanceName == null) {
            return;
        }
        peerIDMap.remove(instanceName);
    }
   
    /**
     * Sends a ping through the TCP endpoint wrapper and waits up to readTimeout for a reply. A
     * null reply or any Throwable (including a null or non-wrapper sender before start) gives
     * false.
     */
    public boolean isConnected(PeerID peerID){
        boolean isConnected = false;
        if(peerID != null){
            try{
                MsgSync replyListener = new MsgSync(readTimeout);
                ((JeusEndpointWrapper)tcpSender).sendWithReplyListener(peerID, new MessageImpl(Message.TYPE_PING_MESSAGE), replyListener);
                Object reply = replyListener.waitReply();

                if(reply != null){
                    isConnected = true;
                }else{
                    isConnected = false;
                }

            }catch(Throwable ie){
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.log(Level.FINE, "JeusNetworkManager : failed to check liveness of peer["+peerID+"]");
                }    
                if (LOG.isLoggable(Level.FINER)) {
                    LOG.log(Level.FINER, "see the following exception:", ie);
                }
            }
        }
        return isConnected;
    }

    // ------ message sender ------------------------------------------------------- 
    public MessageSender getMessageSender(int transport)
    {
        // Returns null while not running; any transport other than UDP gets the TCP sender.
        MessageSender sender = null;
        if (running) {
            switch (transport) {
                case ShoalMessageSender.TCP_TRANSPORT:
                    sender = tcpSender;
                    break;
                case ShoalMessageSender.UDP_TRANSPORT:
                    sender = udpSender;
                    break;
                default:
                    sender = tcpSender;
                    break;
            }
        }
        return sender;
    }
    
    // ------ multicast message sender ---------------------------------------------
    
    public MulticastMessageSender getMulticastMessageSender()
    {
        // Returns null while not running.
        MulticastMessageSender sender = null;
        if (running) {
            sender = multicastSender;
        }
        return sender;
    }
    
    // ------ ConnectionListenerFactory ----------------------------------------------
    
    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID)
    {
        // Called by the endpoint for each accepted connection; the socket and its id are not used,
        // and each listener receives this manager and the shared executor.
        return new JeusGMSConnectionListener(this, executor);
    }

}
