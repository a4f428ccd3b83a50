-- XMPP server for the app's pushes (replacement setup): prosody on 127.0.0.1:5222, no TLS, SASL PLAIN,
-- accounts made by in-band registration from the backend replacement. Started by stubs/start.
-- STUBS_RUN (run dir) and XMPP_HOST (domain, default localhost) come from the environment.
run_as_root = true
data_path = ENV_STUBS_RUN .. "/xmpp"
plugin_paths = { ENV_STUBS_DIR .. "/xmpp" }
certificates = ENV_STUBS_RUN .. "/certs"
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = {}
s2s_ports = {}
http_ports = {}
https_ports = {}
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "app"
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register" }
-- unconfirmed pushes are resent by the backend when the user binds a resource (see mod_auth_app)
modules_disabled = { "s2s"; "s2s_auth_certs"; "offline" }

VirtualHost (ENV_XMPP_HOST or "localhost")
