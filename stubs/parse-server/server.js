// Local development/test backend of the campus map app: the real parse-server
// (npm parse-server 9.10.0) on PostgreSQL. Started by start.sh; see seed.json.
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  databaseURI: 'postgres://parse:parse@127.0.0.1:5432/parse',
  appId: 'campusmap',
  clientKey: 'clientkey',
  masterKey: 'masterkey',
  serverURL: 'http://127.0.0.1:1337/parse',
  allowCustomObjectId: true,
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
}).catch(e => { console.error(e); process.exit(1); });
